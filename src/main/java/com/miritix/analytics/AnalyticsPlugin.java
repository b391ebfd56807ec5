/*
 * Supplies the plugin's activity lifecycle: a LifecycleWrapper built around the Flurry, MAT and
 * Facebook trackers, with onStart overridden only to log a debug line before delegating to super.
 */
package com.miritix.analytics;

import app.lifecycle.LifecycleWrapper;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;

public class AnalyticsPlugin extends SimplePlugin {
	LifecycleWrapper lifecycleWrapper = new LifecycleWrapper(new FlurrySessionTracker(), new MATTracker(), new FacebookInstallTracker()) {
		public void onStart(UiLifecycleController container) {
			App.log().debug(AnalyticsPlugin.class, "onStart");
			super.onStart(container);
		};
	};

	@Override
	public UiLifecycle activityLifecycle() {
		return lifecycleWrapper;
	}
}
