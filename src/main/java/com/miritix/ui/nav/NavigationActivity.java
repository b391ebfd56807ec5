/*
 * Activity that hosts a NavigationController over its content frame and sends the back button
 * through it. It saves the top stack entry's path and arguments into the instance state, and
 * tryResumeLastRoute replays them through the controller. When the controller has nothing left to
 * pop, it calls navigateBack, which performs the platform's default back behaviour.
 */
package com.miritix.ui.nav;

import android.os.Bundle;

import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.ui.R;

public class NavigationActivity extends Activity implements NavigationContext {

	protected static final String STATE_ROUTE = "curr.route.path";
	protected static final String STATE_ROUTE_ARGS = "curr.route.args";

	protected NavigationController navigationController;

	@Override
	protected void init(Bundle savedInstanceState) {
		// Built before super.init, so the field is already set for anything that base
		// initialisation calls; the activity serves as both the context and the lifecycle
		// controller.
		navigationController = new NavigationController(this, R.id.content_frame, this);
		super.init(savedInstanceState);
	}

	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (navigationController.currentRoute() != null) {
			outState.putString(STATE_ROUTE, navigationController.currentRoute().path);
			// Args are stored only when present, so tryResumeLastRoute picks the one-argument
			// navigateTo when the key is absent.
			if (navigationController.currentRoute().args != null) {
				outState.putBundle(STATE_ROUTE_ARGS, navigationController.currentRoute().args);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// Goes through the controller so the stack is popped first; the platform default runs only
		// from navigateBack below.
		navigationController.navigateBack();
	}

	public void navigateTo(String route, Bundle args) {
		getNavigationController().navigateTo(route, args);
	}

	public void navigateTo(String route) {
		getNavigationController().navigateTo(route);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	
	public NavigationController getNavigationController() {
		return navigationController;
	}

	@Override
	public void navigateBack(NavigationController navigationController) {
		// Calls super directly, because the overridden onBackPressed would send control back into
		// the controller again.
		super.onBackPressed();
	}

	/**
	 * Try and resume the last navigation the user was on.
	 * This should only be called if the app is being restored on Android.
	* @param savedInstanceState
	 */
	protected boolean tryResumeLastRoute(Bundle savedInstanceState) {
		try {
			App.log().debug(this,"tryResumeLastRoute %s",savedInstanceState);
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey(STATE_ROUTE)) {
					App.log().debug(this, "attempting to restore navigation to: %s", savedInstanceState.getString(STATE_ROUTE));
					if (savedInstanceState.containsKey(STATE_ROUTE_ARGS)) {
						navigationController.navigateTo(savedInstanceState.getString(STATE_ROUTE),
								savedInstanceState.getBundle(STATE_ROUTE_ARGS));

					} else {
						navigationController.navigateTo(savedInstanceState.getString(STATE_ROUTE));
					}
					// True means a navigation was requested, not that a route matched: navigateTo
					// logs an unmatched path and returns normally.
					return true;

				}
			}

		} catch (Exception e) {
			App.log().error(this, e);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		navigationController.onDestroy(this);
	    
	}
}
