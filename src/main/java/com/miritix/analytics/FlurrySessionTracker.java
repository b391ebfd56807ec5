/*
 * Opens a Flurry analytics session when the container starts and closes it when it stops, using
 * the key read from the flurryApiKey string resource. Both callbacks apply the same guards, so
 * start and end calls stay paired. A container that is not a Context, or an empty key, only logs a
 * warning.
 */
package com.miritix.analytics;

import android.content.Context;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.ui.R;
import com.flurry.android.FlurryAgent;

public class FlurrySessionTracker extends SimpleLifecycle {
	/**
	 * Read once when the tracker is constructed, so App must already be able to resolve string
	 * resources at that point.
	 */
	String apiKey = App.string(R.string.flurryApiKey);

	@Override
	public void onStart(UiLifecycleController container) {
		if (container instanceof Context) {
			if (StringUtils.isEmpty(apiKey)) {
				App.log().warn(this, "flurryApiKey string has not been set");
			} else {
				App.log().info(this, "onStartSession");
				// Location reporting is switched off before the session begins, so this session is
				// started with it already disabled.
				FlurryAgent.setReportLocation(false);
				FlurryAgent.onStartSession((Context)container, apiKey);
			}
		} else {
			App.log().warn(this, "FlurrySessionTracker tracker should only be added to activities..");
		}
	}
	
	@Override
	public void onStop(UiLifecycleController container) {
		if (container instanceof Context) {
			if (StringUtils.isEmpty(apiKey)) {
				App.log().warn(this, "flurryApiKey string has not been set");
			} else {
				App.log().info(this, "onEndSession");
				FlurryAgent.onEndSession((Context)container);
			}
		} else {
			App.log().warn(this, "FlurrySessionTracker tracker should only be added to activities..");
		}
	}
}
