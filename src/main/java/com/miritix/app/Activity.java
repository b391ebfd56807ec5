/*
 * Base activity that links Android callbacks to the app's plugin lifecycle. onCreate injects
 * services and builds the argument builder from saved state or intent extras. It then runs init,
 * which sets the layout named by a @Layout annotation, and adds the app's activity listener to its
 * LifecycleWrapper. The start, resume, pause, stop, save-state and destroy callbacks are forwarded
 * to that wrapper after the platform's own handling. The class also keeps a per-activity service
 * map, a running flag and a saved-state flag that blocks pushFragment. Activity results are passed
 * to fragments implementing ActivityResultListener.
 */
package com.miritix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.lifecycle.LifecycleWrapper;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.android.debug.hv.ViewServer;
import com.miritix.InjectionUtils;
import com.miritix.Layout;
import com.miritix.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity extends ActionBarActivity implements UiLifecycleController {
	/**
	 * Keyed by class name for registerService(Object) and service(Class), or by a caller's own
	 * key; registering twice under one key replaces the earlier service.
	 */
	Map<String, Object> services = new HashMap<String, Object>();

	/**
	 * Set true in onSaveInstanceState and cleared in onResume; while true, pushFragment commits
	 * nothing.
	 */
	protected boolean _savedInstanceState;
	boolean running = false;

	InputMethodManager imm = null;

	/**
	 * Set in onCreate before init runs, so content set from init onward triggers injectActivity in
	 * onSupportContentChanged, while earlier content changes skip it.
	 */
	private boolean created;
	private final static String KEY_ARGS = "activity.args";
	private BaseBuilder args = null;
	
	/**
	 * Instantiated by createArgs; it must have a public constructor taking a Bundle.
	 */
	private Class<?> builderClass = BaseBuilder.class;

	LifecycleWrapper lifecycle = new LifecycleWrapper();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		debug("onCreate");
		// Runs before injection and before args are built, so a subclass can call setBuilderClass
		// here and have it take effect.
		beforeInit();

		created = true;
		InjectionUtils.injectServices(this, App.instance(), ActionBarActivity.class);
		Bundle args = getIntent().getExtras();
		// Saved state wins over intent extras: its nested KEY_ARGS bundle is used when present,
		// otherwise the whole saved bundle is treated as the args.
		if (savedInstanceState != null) {
			App.log().debug(this, "loading args from saved state");
			if (savedInstanceState.containsKey(KEY_ARGS)) {
				App.log().debug(this, "loading args from saved state bundle prop");
				args = savedInstanceState.getBundle(KEY_ARGS);
			} else {
				args = savedInstanceState;
			}
		}
		// Ensures createArgs never receives null, e.g. when the activity was launched with no
		// extras and has no saved state.
		if (args == null) {
			args = new Bundle();
		}
		setArgs(args);

		init(savedInstanceState);

		if (App.instance().getActivityListener() != null) {
			App.log().debug(this, "lifecycles %s", App.instance().getActivityListener().getLifecycles().size());
			for (UiLifecycle l : App.instance().getActivityListener().getLifecycles()) {
				App.log().debug(this, "lifecycles %s", l);
			}
			// The app's activity listener joins the wrapper after init and before the onCreate
			// dispatch below.
			lifecycle.add(App.instance().getActivityListener());
		}

		lifecycle.onCreate(this);
	}

	protected void beforeInit() {

	}

	public void registerService(Object service) {
		services.put(service.getClass().getName(), service);
	}

	public void registerService(String key, Object service) {
		services.put(key, service);
	}

	@SuppressWarnings("unchecked")
	public <T> T service(String key, Class<T> clazz) {
		// Returns null for an unknown key; the cast is unchecked, so a value of another type only
		// fails with ClassCastException where the caller uses it as T.
		return services.containsKey(key) ? (T) services.get(key) : null;
	}

	@SuppressWarnings("unchecked")
	public <T> T service(Class<T> clazz) {
		return services.containsKey(clazz.getName()) ? (T) services.get(clazz.getName()) : null;
	}
	
	public ActionBar actionBar() {
		return getSupportActionBar();
	}

	protected void init(Bundle savedInstanceState) {
		if (App.config().viewServerEnabled()) {
			ViewServer.get(this).addWindow(this);
		}
		int layout = getLayout();
		// getLayout returns -1 when no @Layout annotation is found, in which case the subclass
		// must set its own content.
		if (layout > -1) {
			setContentView(layout);
		}
	}
	

	public void log(String msg, Object... args) {
		App.log().debug(this, msg, args);
	}
	
	public void debug(String format, Object... args) {
		App.log().debug(this, format, args);
	}


	@Override
	protected void onResume() {
		super.onResume();
		debug("onResume");
		// Fragment transactions can be committed again after resuming, so pushFragment is
		// re-enabled here.
		_savedInstanceState = false;
		running = true;
		if (App.config().viewServerEnabled()) {
			ViewServer.get(this).setFocusedWindow(this);		
		}
		lifecycle.onResume(this);
	}

	public boolean isRunning() {
		return running;
	};

	@Override
	protected void onPause() {
		debug("onPause");
		running = false;
		super.onPause();
		lifecycle.onPause(this);
	}

	@Override
	protected void onStart() {
		App.onActivityStart(this);
		super.onStart();
		debug("onStart");
		App.currentActivity(this);
		
		lifecycle.onStart(this);
	}

	@Override
	protected void onStop() {
		App.onActivityStop(this);
		debug("onStop");
		super.onStop();
		lifecycle.onStop(this);
	}

	@Override
	public void onSupportContentChanged() {
		debug("onContentChanged");
		if (created) {
			InjectionUtils.injectActivity(this);
		}
		// After each content change, a Toolbar with the id action_bar in the layout becomes the
		// support action bar.
		View v = findViewById(R.id.action_bar);
		if (v != null && v instanceof Toolbar) {
			setSupportActionBar((Toolbar)v);
		}
	}

	public boolean savedInstanceState() {
		return _savedInstanceState;
	}

	public InputMethodManager getInputMethodManager() {
		// Looked up from the application context on first use and cached for later calls.
		if (imm == null) {
			imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return imm;
	};

	protected void onDestroy() {
		debug("onDestroy");
		super.onDestroy();
		if (App.config().viewServerEnabled()) {
			ViewServer.get(this).removeWindow(this);
		}
		lifecycle.onDestroy(this);
	};

	@SuppressLint("InlinedApi")
	public void setFragment(int containerId, Fragment f, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The custom animations are only set from Honeycomb on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}		
		ft.replace(containerId, f, tag).commit();
	}

	@SuppressLint("InlinedApi")
	public void pushFragment(int containerId, Fragment f, String tag) {
		// Committing after onSaveInstanceState throws IllegalStateException, so the push is
		// dropped and only logged until the next onResume.
		if (_savedInstanceState) {
			App.log().warn(this, "ignoring push fragment %s - instance state already been saved..", f.getClass().getName());
		} else {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			// Unlike setFragment, the replacement goes on the back stack, so popFragment or Back
			// restores the previous fragment.
			ft.replace(containerId, f, tag).addToBackStack(null);
			ft.commit();
		}
	}

	public void popFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// With an empty back stack nothing happens; after a pop the options menu is rebuilt for
		// the fragment now shown, and any exception is printed and swallowed.
		if (fm.getBackStackEntryCount() > 0) {
			log("popping backstack");
			try {
				fm.popBackStackImmediate();
				supportInvalidateOptionsMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		_savedInstanceState = true;
		super.onSaveInstanceState(outState);
		debug("onSaveInstanceState");
		if( getArgs() != null ) {
			App.log().debug(this, "onSaveInstanceState saving args");
			// Stored under KEY_ARGS so that onCreate can tell the args apart from the rest of the
			// saved state when the activity is recreated.
			outState.putBundle(KEY_ARGS, getArgs().bundle());
		}
		lifecycle.onSaveState(this);
	}
	
	public BaseBuilder getArgs() {
		return args;
	}
	
	public BaseBuilder args() {
		return getArgs();
	}
	

	public Class<?> getBuilderClass() {
		return builderClass;
	}
	
	protected BaseBuilder createArgs(Bundle bundle) {
		try {
			// Any reflection failure is rethrown unchecked, so a builder class without a public
			// Bundle constructor makes onCreate fail at setArgs.
			return (BaseBuilder) getBuilderClass().getConstructor(Bundle.class).newInstance(bundle);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void setArgs(Bundle args) {
		this.args = createArgs(args);
	}
	
	public void setBuilderClass(Class<?> builderClass) {
		this.builderClass = builderClass;
	}

	@Override
	public void onBackPressed() {
		debug("onBackPess");		
		super.onBackPressed();
	}

	@Override
	public void onLowMemory() {
		debug("onLowMemory");
		super.onLowMemory();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		debug("onActivityResult");
		// Each fragment implementing ActivityResultListener gets the result before the platform's
		// handling; a null fragment list is skipped.
		List<android.support.v4.app.Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for( android.support.v4.app.Fragment f :fragments ) {
				if( f instanceof ActivityResultListener )
					((ActivityResultListener)f).onActivityResult(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onRestart() {
		debug("onRestart");
		super.onRestart();
	}
	
	@Override
	public void addLifecycleListener(UiLifecycle listener) {
		lifecycle.add(listener);			
	}

	@Override
	public boolean removeLifecycleListener(UiLifecycle listener) {
		return lifecycle.removeLifecycleListener(listener);
	}
	
	public int getLayout() {
		Layout layoutAnno = InjectionUtils.getAnnotation(getClass(), Layout.class, Activity.class);
		int layout = -1;
		if( layoutAnno != null ) {
			layout = InjectionUtils.getLayoutId(layoutAnno);
		}
		return layout;
	}
	

}
