/*
 * On each resume of a container that is a Context, reports an app activation to the Facebook
 * AppEventsLogger using the id from CmsApp.facebookId(). An empty id or a container that is not a
 * Context only produces a warning, and nothing is reported.
 */
package com.miritix.analytics;

import android.content.Context;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.ui.CmsApp;
import com.facebook.AppEventsLogger;

public class FacebookInstallTracker extends SimpleLifecycle {
	
	@Override
	public void onResume(UiLifecycleController container) {
		if (container instanceof Context) {
			String facebookId = CmsApp.facebookId();
			if (StringUtils.isEmpty(facebookId)) {
				App.log().warn(this, "CmsApp.facebookId() is empty");
			} else {
				App.log().info(this, "activateApp");
				AppEventsLogger.activateApp((Activity)container, CmsApp.facebookId());
			}
		} else {
			App.log().warn(this, "FacebookInstallTracker tracker should only be added to activities..");
		}
	}
}
