/*
 * A DialogFragment base that logs its lifecycle callbacks, forwards lifecycle events to registered
 * UiLifecycle listeners, and keeps its arguments wrapped in a Builder. onCreate picks the argument
 * bundle from saved state or getArguments and wraps it through createArgs. onCreateView inflates a
 * layout chosen by getLayout, and onViewCreated then injects views and calls afterViewCreated. A
 * one-shot show event fires when the fragment becomes user-visible or its menu becomes visible,
 * but only once the view exists, and onPause rearms it. The nested Builder creates the fragment
 * and stores strings, serialized objects and a typed data map in the argument bundle.
 */
package com.miritix.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import app.StringUtils;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.InjectionUtils;
import com.miritix.Layout;
import com.miritix.ReflectionUtils;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Fragment extends DialogFragment implements ActivityResultListener, UiLifecycleController {

    /**
     * Saved-state key written by onSaveInstanceState and read by onCreate so that a fragment
     * hidden before recreation is hidden again.
     */
    public static final String SK_IS_HIDDEN = "isHidden";
    public static final String KEY_STATE = "$state";

    public void setDialogProxy(DialogProxy dialogProxy) {
        this.dialogProxy = dialogProxy;
    }

    public DialogProxy getDialogProxy() {
        return dialogProxy;
    }

    /**
     * When set, onCreateDialog hands the inflated view to this proxy instead of calling
     * buildDialog.
     */
    private DialogProxy dialogProxy = null;


    /**
     * Inflates through onCreateView before setting dialog, so the normal layout lookup runs once.
     * After dialog is true, later onCreateView calls return null, so the content is not inflated
     * twice. onViewCreated is called by hand so that injection and afterViewCreated still run on
     * the dialog's content.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = onCreateView(getInflater(), null, savedInstanceState);
        this.dialog = true;
        onViewCreated(v, savedInstanceState);
        if (dialogProxy != null) {
            return dialogProxy.createDialog(this, v, savedInstanceState);
        }
        return buildDialog(v);
    }


    /**
     * Default dialog: a plain AlertDialog holding only the view, with no title or buttons;
     * subclasses override this to add them.
     */
    protected Dialog buildDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        return builder.create();
    }

    public interface DialogProxy {

        Dialog createDialog(Fragment instance, View view, Bundle savedInstanceState);
    }

    /**
     * Casts the host to this package's Activity, so a fragment hosted by any other activity type
     * fails here with a ClassCastException.
     */
    public Activity activity() {
        return (Activity) getActivity();
    }

    /**
     * Starts the activity from the host activity rather than from the fragment, so the request
     * code reaches the activity unchanged and the result comes back through the activity.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        App.log().debug(this, "startActivityForResult %s %s", requestCode, intent);
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Passes each result to every child fragment that implements ActivityResultListener, then to
     * super. The null checks cover a child manager whose fragment list is null, for example when
     * no child was ever added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        App.log().debug(this, "onActivityResult reg:%s res:%s data:%s", requestCode, resultCode, data);
        if (getChildFragmentManager() != null)
            if (getChildFragmentManager().getFragments() != null)
                for (android.support.v4.app.Fragment c : getChildFragmentManager().getFragments()) {
                    if (c instanceof ActivityResultListener) {
                        ActivityResultListener s = (ActivityResultListener) c;
                        s.onActivityResult(requestCode, resultCode, data);
                    }
                }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Navigate Parent Chain for a instance
     */
    public <T> T getParent(Class<T> clazz) {
        if (ReflectionUtils.instanceOf(getParentFragment(), clazz)) {
            return (T) getParentFragment();
        } else if (ReflectionUtils.instanceOf(getActivity(), clazz)) {
            return (T) getActivity();
        } else {
            return null;
        }
    }

    /**
     * Replaces whatever is in container id without adding to the back stack, so popFragment cannot
     * undo it; commit runs asynchronously.
     */
    public void setFragment(int id, Fragment f) {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        t.replace(id, f);
        t.commit();
    }

    /**
     * Adds the replacement to the child back stack, so popFragment can reverse it.
     */
    @SuppressLint("InlinedApi")
    public void pushFragment(int containerId, Fragment f) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Custom transition animations are applied only from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        ft
                .replace(containerId, f)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Does nothing when the child back stack is empty. Any Throwable from the immediate pop is
     * printed and swallowed, so callers never see it.
     */
    public void popFragment() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            App.log().debug(this, "popping backstack");
            try {
                fm.popBackStackImmediate();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void debug(String format, Object... args) {
        App.log().debug(this, format, args);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        App.log().debug(this, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        App.log().debug(this, "onPrepareOptionsMenu: visibile: %s", getUserVisibleHint());
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Created lazily from the host activity and cached, so the first getInflater call needs the
     * fragment to be attached.
     */
    private LayoutInflater inflater;

    public LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getActivity());
        }
        return inflater;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        debug("onactivity created");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Explicit layout resource set through setLayoutId; getLayout treats 0 or less as unset.
     */
    private int layoutId;
    /**
     * Set by onCreateDialog; once true, onCreateView returns null.
     */
    private boolean dialog;

    /**
     * A result of -1 from getLayout means no layout was found, so the superclass view is used
     * instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        if (!dialog) {
            int layout = getLayout();
            if (layout != -1) {
                view = inflater.inflate(layout, null);
            } else {
                view = super.onCreateView(inflater, container, savedInstanceState);
            }
        }
        return view;
    }

    /**
     * Precedence: a positive layoutId field, then a layout name from a Builder argument resolved
     * through App.resByName (used only if above 0), then a Layout annotation, else -1. Example:
     * args naming a layout that resolves to 0 fall through to the annotation. The local layoutId
     * shadows the field and the result is not cached.
     */
    private int getLayout() {
        int layoutId;

        if (this.layoutId > 0) {
            layoutId = this.layoutId;
        } else {
            if (args() instanceof Builder) {
                String l = ((Builder) args()).getLayout();
                if (StringUtils.isNotEmpty(l)) {
                    layoutId = App.resByName("layout", l);
                    if (layoutId > 0)
                        return layoutId;
                }
            }
            // The annotation search runs up the class hierarchy, stopping at Fragment.
            Layout anno = InjectionUtils.getAnnotation(getClass(), Layout.class, Fragment.class);
            if (anno != null) {
                layoutId = InjectionUtils.getLayoutId(anno);
            } else {
                layoutId = -1;
            }
        }
        return layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Takes effect only if called before onCreateView.
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * handle any further event to after the View is created. You
     * may also want to call super.onViewCreated(view, savedInstanceState)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            debug("onViewCreated");
            super.onViewCreated(view, savedInstanceState);
            InjectionUtils.injectFragment(this, view);
            isViewCreated = true;
            afterViewCreated(view);
        } catch (Throwable e) {
            App.log().error(this, e);
        }
    }

    @Override
    public void onDestroyView() {
        debug("onDestroyView");
        super.onDestroyView();
        // Cleared so that fireOnShowEvent ignores a fragment that has no view.
        isViewCreated = false;
    }

    /**
     * Invalidates the host's options menu when this fragment contributes items, then passes the
     * change to every non-null child fragment. Errors in that step are printed so that listeners
     * are still told, with visible equal to !hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        debug("onHiddenChanged %s", hidden);
        if (hasOptionsMenu())
            getActivity().supportInvalidateOptionsMenu();

        try {
            if (getChildFragmentManager() != null)
                if (getChildFragmentManager().getFragments() != null)
                    for (android.support.v4.app.Fragment f : getChildFragmentManager().getFragments()) {
                        if (f != null)
                            f.onHiddenChanged(hidden);
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (UiLifecycle l : lifecycleListeners) {
            try {
                l.onVisibilityChanged(this, !hidden);
            } catch (Exception e) {
                App.log().error(this, e);
            }
        }
    }

    /**
     * After initial view has been created, you may choose
     * to initialize your other component. Something like
     * bindings.
     *
     * @param view The view of the fragment
     */
    public void afterViewCreated(View view) {
        debug("afterViewCreated");
    }

    /**
     * True from a successful onViewCreated until onDestroyView.
     */
    protected boolean isViewCreated;

    public boolean isViewCreated() {
        return isViewCreated;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        debug("onattach");
        super.onAttach(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        debug("onCancel");
        super.onCancel(dialog);
    }

    /**
     * Will be invoked when fragment is destroyed
     */
    @Override
    public void onDestroy() {
        debug("onDestroy");
        super.onDestroy();
        // Each listener call is wrapped separately, so one failing listener is logged and the rest
        // still run; the same pattern is used in every lifecycle callback below.
        for (UiLifecycle l : lifecycleListeners) {
            try {
                l.onDestroy(this);
            } catch (Exception e) {
                App.log().error(this, e);
            }
        }
    }

    @Override
    public void onDetach() {
        debug("onDetach");
        super.onDetach();

    }

    /**
     * Will be invoked on low memory conditions
     */
    @Override
    public void onLowMemory() {
        debug("onLowMemory");
        super.onLowMemory();

    }

    @Override
    public void onStop() {
        debug("onStop");
        super.onStop();
        for (UiLifecycle l : lifecycleListeners) {
            try {
                l.onStop(this);
            } catch (Exception e) {
                App.log().error(this, e);
            }
        }
    }

    /**
     * Invoked on Fragment.onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        debug("onCreate");
        super.onCreate(savedInstanceState);
        // Services are injected from the App instance, with the class hierarchy scanned up to
        // DialogFragment.
        InjectionUtils.injectServices(this, App.instance(), DialogFragment.class);

        // Source of args: the "args" bundle in saved state if present; otherwise the whole saved
        // bundle, which holds the argument entries flattened there by onSaveInstanceState;
        // otherwise getArguments(); and an empty Bundle if all are null.
        Bundle args = getArguments();
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_ARGS)) {
                args = savedInstanceState.getBundle(KEY_ARGS);
            } else {
                args = savedInstanceState;
            }
        }

        if (args == null)
            args = new Bundle();
        setArgs(args);
        for (UiLifecycle l : lifecycleListeners) {
            try {
                l.onCreate(this);
            } catch (Exception e) {
                App.log().error(this, e);
            }
        }
        // Restores the hidden state saved in SK_IS_HIDDEN by committing a hide transaction on this
        // fragment.
        if (savedInstanceState != null)
            if (savedInstanceState.getBoolean(SK_IS_HIDDEN, false)) {
                getFragmentManager().beginTransaction().hide(this).commit();
            }
    }


    /**
     * Null until onCreate has called setArgs.
     */
    public BaseBuilder getArgs() {
        return args;
    }

    public BaseBuilder args() {
        return getArgs();
    }

    private static final String KEY_ARGS = "args";

    private BaseBuilder args = null;
    /**
     * Class used by createArgs; it defaults to Builder and can be changed with setBuilderClass
     * before onCreate.
     */
    private Class<?> builderClass = Builder.class;

    /**
     * Builds the class reflectively through its Bundle constructor. Any failure, including a
     * missing constructor or a class that is not a Builder (the cast is inside the try), falls
     * back to a plain Builder.
     */
    protected BaseBuilder createArgs(Bundle bundle) {
        Builder b;
        try {
            b = (Builder) getBuilderClass().getConstructor(Bundle.class).newInstance(bundle);
        } catch (Exception e) {
            b = new Builder(bundle);
        }
        return b;
    }

    public void setArgs(Bundle args) {
        this.args = createArgs(args);
    }

    /**
     * Will be invoked to save instance state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        debug("onSaveInstanceState");
        outState.putAll(getArgs().bundle());
        for (UiLifecycle l : lifecycleListeners) {
            try {
                l.onSaveState(this);
            } catch (Exception e) {
                App.log().error(this, e);
            }
        }
        outState.putBoolean(SK_IS_HIDDEN, isHidden());


    }

    /**
     * Will be invoked when the fragment is started
     */
    @Override
    public void onStart() {
        debug("onStart");
        super.onStart();

        for (UiLifecycle l : lifecycleListeners) {
            try {
                l.onStart(this);
            } catch (Exception e) {
                App.log().error(this, e);
            }
        }

    }

    public void log(String msg, Object... args) {
        App.log().debug(this, msg, args);
    }

    /**
     * Will be invoked when fragment is being resumed.
     */
    @Override
    public void onResume() {
        debug("onResume");
        super.onResume();

        for (UiLifecycle l : lifecycleListeners) {
            try {
                l.onResume(this);
            } catch (Exception e) {
                App.log().error(this, e);
            }
        }
    }

    /**
     * Only a change to visible triggers the show event; becoming invisible does nothing here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        App.log().debug(this, "setUserVisibleHint(isVisibleToUser:%s)", isVisibleToUser);

        if (isVisibleToUser) {
            fireOnShowEvent();
        }
    }

    /**
     * Built from getArguments() rather than args(), and cached on first access, so later changes
     * to the argument data are not reflected.
     */
    DynamicObject data = null;

    public DynamicObject getData() {
        if (data == null) {
            Builder b = new Builder(getArguments());
            data = b.data();
        }
        return data;
    }

    /**
     * Publishes the event "<name>.show", for example "com.example.HomeFragment.show" when no
     * fragment name argument is set.
     */
    public void onShow() {
        App.log().debug(this, getName() + ".show");
        App.events().trigger(getName() + ".show", this);

    }

    /**
     * Uses the fragmentName argument if present, otherwise the fully qualified class name.
     */
    public String getName() {
        if (getArguments() != null)
            if (getArguments().containsKey(KEY_FRAG_NAME))
                return getArguments().getString(KEY_FRAG_NAME);
        return getClass().getName();
    }

    /**
     * Guards against firing onShow twice between pauses; onPause resets it.
     */
    boolean firedOnShowEvent;

    /**
     * Fires only when not yet fired, the view exists and isOnShowEventReady agrees. The flag is
     * set before onShow runs, so an exception in onShow still counts as fired until the next
     * pause.
     */
    protected void fireOnShowEvent() {
        if (!firedOnShowEvent)
            if (isViewCreated) {
                if (isOnShowEventReady()) {
                    firedOnShowEvent = true;
                    try {
                        onShow();
                    } catch (Exception e) {
                        App.log().error(this, e);
                    }
                }
            }
    }

    /**
     * Hook for subclasses to delay the show event; when it returns false, a later visibility or
     * menu change retries it.
     */
    public boolean isOnShowEventReady() {
        return true;
    }

    @Override
    public void onPause() {
        debug("onPause");
        super.onPause();
        // Rearms the show event so the next visibility change after resuming fires it again.
        firedOnShowEvent = false;

        for (UiLifecycle l : lifecycleListeners) {
            try {
                l.onPause(this);
            } catch (Exception e) {
                App.log().error(this, e);
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        App.log().debug(this, "setMenuVisibility(menuVisible:%s)", menuVisible);

        if (menuVisible) {
            fireOnShowEvent();
        }
    }

    public Class<?> getBuilderClass() {
        return builderClass;
    }

    public void setBuilderClass(Class<?> builderClass) {
        this.builderClass = builderClass;
    }

    /**
     * build() instantiates getClass().getEnclosingClass(), so a Builder subclass must be nested
     * inside its fragment class, which needs an accessible no-arg constructor. Example:
     * HomeFragment.Builder builds HomeFragment, and a plain Builder builds Fragment.
     */
    public static class Builder<T extends Fragment> extends BaseBuilder {

        private static final String KEY_SHOW_DIALOG = "showAsDialog";

        /**
         * Jackson type for the manifest, a HashMap from data name to the stored object's class
         * name.
         */
        static final JavaType manifestClass = TypeFactory.defaultInstance().constructMapType(HashMap.class, String.class, String.class);
        private static final String KEY_DATA_MANIFEST = "data_manifest";

        /**
         * Prefix for data entries: data("user", u) stores u serialized under "data_user".
         */
        private static final String KEY_DATA = "data_";
        private static final String KEY_LAYOUT = "layout";

        public Builder() {
            super();

        }

        public Builder(Bundle bundle) {
            super(bundle);
        }

        @Deprecated
        public Bundle buildBundle() {
            return bundle;
        }


        public String fragName() {
            return getString(KEY_FRAG_NAME);
        }

        public Builder<T> fragName(String name) {
            bundle.putString(KEY_FRAG_NAME, name);
            return this;
        }

        /**
         * The overload is chosen from the argument's static type: String goes to putString, int to
         * putInt, Serializable to putSerializable, and anything else is serialized to a string for
         * getObject or getList. A String typed as Object is therefore serialized.
         */
        public Builder<T> put(String key, Serializable obj) {

            bundle.putSerializable(key, obj);
            return this;
        }

        public Builder<T> put(String key, String obj) {
            bundle.putString(key, obj);
            return this;
        }

        public Builder<T> put(String key, int obj) {
            bundle.putInt(key, obj);
            return this;
        }

        public Builder<T> put(String key, Object obj) {
            bundle.putString(key, App.serialize(obj));
            return this;
        }

        /**
         * A missing key or null value yields "".
         */
        public String getString(String key) {
            return getString(key, "");
        }

        public String getString(String key, String def) {
            String s = bundle.getString(key);
            return s != null ? s : def;
        }

        public <TObj> TObj getObject(String key, Class<TObj> clazz) {
            return App.deserialize(bundle.getString(key), clazz);
        }

        /**
         * Builds an ArrayList<clazz> Jackson type so that the elements deserialize as clazz
         * instead of generic maps.
         */
        public <TObj> ArrayList<TObj> getList(String key, Class<TObj> clazz) {

            JavaType type = TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, clazz);
            return App.deserialize(bundle.getString(key), type);
        }


        /**
         * Cache of decoded data entries; it stays null until data() is first called.
         */
        DynamicMap data;

        /**
         * Stores the serialized value, records o's runtime class in the manifest and re-serializes
         * the whole manifest on each call. A repeated name overwrites the earlier one, and a null
         * o throws at getClass. The cache is updated only if it was already built.
         */
        public Builder<T> data(String name, Object o) {
            bundle.putString(KEY_DATA + name, App.serialize(o));
            Map<String, String> manifest = null;
            if (bundle.containsKey(KEY_DATA_MANIFEST))
                manifest = App.deserialize(bundle.getString(KEY_DATA_MANIFEST), manifestClass);
            else
                manifest = new HashMap<String, String>();
            manifest.put(name, o.getClass().getName());

            bundle.putString(KEY_DATA_MANIFEST, App.serialize(manifest));

            if (data != null)
                data.put(name, o);
            return this;
        }

        /**
         * Decodes lazily: for each manifest entry it loads the class by name and deserializes
         * "data_" plus the name. Entries whose class cannot be found are printed and skipped. With
         * no manifest the map is empty.
         */
        public DynamicObject data() {
            if (data == null) {
                data = new DynamicMap();
                if (bundle.containsKey(KEY_DATA_MANIFEST)) {
                    App.log().debug(this, bundle.getString(KEY_DATA_MANIFEST));
                    Map<String, String> manifest = App.deserialize(bundle.getString(KEY_DATA_MANIFEST), manifestClass);
                    for (Map.Entry<String, String> entry : manifest.entrySet()) {
                        try {
                            App.log().debug(this, "%s %s", entry.getValue(), Class.forName(entry.getValue()));
                            App.log().debug(this, bundle.getString(KEY_DATA + entry.getKey()));
                            data.put(entry.getKey(), App.deserialize(bundle.getString(KEY_DATA + entry.getKey()), Class.forName(entry.getValue())));

                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            return data;
        }

        /**
         * Called to create a new instance of the fragment using the provided bundle.
         */
        @SuppressWarnings("unchecked")
        public T build() {
            try {
                T f = (T) getClass().getEnclosingClass().newInstance();
                // The new fragment receives this builder's bundle as its arguments.
                f.setArguments(bundle);
                return f;
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }

        }

        public boolean has(String key) {
            return bundle.containsKey(key);
        }

        public String getLayout() {
            return bundle.getString(KEY_LAYOUT, "");

        }

        public Builder setLayout(String layout) {
            bundle.putString(KEY_LAYOUT, layout);
            return this;
        }
    }

    private static final String KEY_FRAG_NAME = "fragmentName";

    @Override
    public void addLifecycleListener(UiLifecycle listener) {
        lifecycleListeners.add(listener);
    }

    /**
     * Plain list; listeners are called in the order added, duplicates are allowed, and remove
     * drops the first match. Adding or removing during a callback loop throws
     * ConcurrentModificationException.
     */
    ArrayList<UiLifecycle> lifecycleListeners = new ArrayList<>();

    @Override
    public boolean removeLifecycleListener(UiLifecycle listener) {
        return lifecycleListeners.remove(listener);
    }


}
