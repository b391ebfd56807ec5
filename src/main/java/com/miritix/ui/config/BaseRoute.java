/*
 * Base navigation route built from configuration: route name, title and icon expressions, target
 * fragment class, static fragment args, and reuse and back-stack flags. route merges fragArgs into
 * the incoming args, stores them as currentArgs and updates the controller's title and icon;
 * createView or onReuseView later hand those stored args, with any saved state, to the fragment.
 * Because currentArgs is shared state, route must run before createView for the fragment to
 * receive the navigation's args. Subclasses override route to build their own args and then
 * delegate here.
 */
package com.miritix.ui.config;

import android.os.Bundle;
import android.util.Log;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.HashMap;
import java.util.Map;

@JsonTypeInfo(defaultImpl = BaseRoute.class, include = JsonTypeInfo.As.PROPERTY, property = "@type", use = JsonTypeInfo.Id.NAME)
public class BaseRoute implements Route {
    private String route;
    private String type;

    private Expression icon = Expression.Empty;
    protected Expression text = Expression.Empty;
    /**
     * The title defaults to the expression "#{text}" bound to this route, and route evaluates it
     * against this route.
     */
    private Expression title = new Expression("#{text}").bind(this);

    private boolean updateTitle = true;
    private boolean updateIcon = true;
    /**
     * WebViewFragment is the default target and also the fallback when createView cannot build the
     * configured class.
     */
    private Class<?> fragmentClass = WebViewFragment.class;
    private Bundle currentArgs;
    private boolean reusable;
    private String reuseKey;
    private boolean addToBackStack = true;

    public boolean isUpdateIcon() {
        return updateIcon;
    }

    public void setUpdateIcon(boolean updateIcon) {
        this.updateIcon = updateIcon;
    }

    /**
     * Static string args from configuration; they overwrite same-named keys in the caller's args,
     * e.g. caller id "1" plus fragArgs id "2" gives id "2". The caller's Bundle itself is
     * modified.
     */
    Map<String, String> fragArgs = new HashMap<>();

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
        // add config args as well.

        if (!fragArgs.isEmpty()) {
            // A fresh Bundle is created only when there are fragArgs to add; otherwise null args
            // are stored as they are.
            if (args == null) {
                args = new Bundle();
            }
            for (Map.Entry<String, String> fa : fragArgs.entrySet()) {
                args.putString(fa.getKey(), fa.getValue());
            }
        }

        try {
            setCurrentArgs(args);

            // Errors from title or icon evaluation are logged and turned into a false return;
            // currentArgs is already stored by then.
            if (title != null && isUpdateTitle()) {
                controller.setTitle(title.eval(this));

            }

            if (icon != null && isUpdateIcon()) {
                controller.setIcon(getIcon());
            }

            return true;
        } catch (Exception e) {
            App.log().error(this, e);
            return false;
        }
    }

    public void init() {

    }

    @Override
    public boolean beforeLeave(NavigationController controller, Fragment frag, Route next, boolean back) {
        // return true to continue leave
        return true;
    }

    /**
     * Returning false here means routes are not recycled unless a subclass overrides this.
     */
    public boolean recycle(NavigationController controller) {
        // return true to recycle
        return false;
    }

    @Override
    public boolean isMatch(NavigationController controller, String route,
                           Bundle args) {
        App.log().debug(this, "isMatch %s %s", this.route, route);

        // Exact, case-sensitive comparison; the args play no part in matching.
        return this.route.equals(route);
    }

    @Override
    public String getRoute() {
        return route;
    }

    protected void setRoute(String route) {
        this.route = route;
    }

    public String getText() {
        return text.eval();
    }

    public void setText(String text) {
        // Wraps the string in an expression bound to this route; getText re-evaluates it on each
        // call.
        this.text = new Expression(text).bind(this);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public void setFragmentClass(Class<?> fragmentClazz) {
        fragmentClass = fragmentClazz;
    }

    public String getIcon() {
        return icon.eval();
    }

    public void setIcon(String icon) {
        this.icon = new Expression(icon).bind(this);
    }

    public Expression getTitle() {
        return title;
    }

    public void setTitle(Expression title) {
        this.title = title;
    }

    public boolean isUpdateTitle() {
        return updateTitle;
    }

    public void setUpdateTitle(boolean updateTitle) {
        this.updateTitle = updateTitle;
    }

    public Bundle getCurrentArgs() {
        return currentArgs;
    }

    public void setCurrentArgs(Bundle currentArgs) {
        this.currentArgs = currentArgs;
    }

    @Override
    public boolean isReusable() {
        // Reuse is off on low-memory devices whatever the configured flag says.
        return !App.isLowMemDevice() && reusable;
    }

    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    @SuppressWarnings("unused")
    public void setFragClass(String clazz) {
        try {
            // An unknown class name is logged and leaves the previous fragment class in place.
            setFragmentClass(Class.forName(clazz));
        } catch (ClassNotFoundException e) {
            Log.e(BaseRoute.class.getName(), "failed to setFragClass " + clazz + " Not found", e);
        }
    }

    public String getFragClass() {
        return getFragmentClass().getName();
    }

    @SuppressWarnings("unused")
    public Map<String, String> getFragArgs() {
        return fragArgs;
    }

    @SuppressWarnings("unused")
    public void setFragArgs(Map<String, String> fragArgs) {
        this.fragArgs = fragArgs;
    }

    @Override
    public Fragment createView(Bundle state) {
        Fragment fragment;
        try {
            // Requires a public no-argument constructor; any failure, including a failed cast,
            // falls back to a new WebViewFragment without args.
            fragment = (Fragment) getFragmentClass().newInstance();

            // When route was not called first or stored null, an empty Bundle is created and kept
            // as currentArgs for later calls.
            if (currentArgs == null) {
                currentArgs = new Bundle();
            }

            // Saved state travels inside the args under KEY_STATE.
            if (state != null)
                currentArgs.putBundle(Fragment.KEY_STATE, state);

            fragment.setArguments(currentArgs);

        } catch (Exception e) {
            e.printStackTrace();
            fragment = new WebViewFragment();
        }
        return fragment;
    }

    @Override
    public void onReuseView(Fragment frag, Bundle state) {
        Bundle b = getCurrentArgs();

        if (b == null) {
            b = new Bundle();
        }
        if (state != null)
            b.putBundle(Fragment.KEY_STATE, state);
        // A reused fragment receives the args through setArgs; a Bundle created here is not stored
        // back into currentArgs.
        frag.setArgs(b);
    }

    @Override
    public String getReuseKey() {
        // Defaults to the route name, e.g. route "category" with no reuse key gives "category".
        return StringUtils.isEmpty(reuseKey) ? getRoute() : reuseKey;
    }

    @SuppressWarnings("unused")
    public void setReuseKey(String key) {
        this.reuseKey = key;
    }

    @Override
    public boolean getAddToBackStack() {
        return addToBackStack;
    }

    @Override
    public void saveState(Bundle state, Fragment frag) {
        if (frag != null) {
            // Saving is delegated to the fragment; a null fragment leaves the state Bundle
            // untouched.
            frag.onSaveInstanceState(state);
        }
    }

    @SuppressWarnings("unused")
    public void setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
    }

    @Override
    public String toString() {
        return getRoute();
    }
}
