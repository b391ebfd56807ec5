package com.android.debug.hv;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
/**
 * Helper for registering windows with the ViewServer.
 * 
 * To use, call <code>handleAllActivities</code> on application startup,
 * or addWindow / removeWindow / setFocusedWindow for each activity.
 */
public class ViewServerHelper {
	private static final String TAG = ViewServerHelper.class.getSimpleName();
	/**
	 * Set once handleAllActivities has registered the lifecycle tracker; while true, the manual
	 * activity* methods do nothing so no window is added, removed or focused twice.
	 */
	private static final AtomicBoolean sActivityLifecycleCallbacksRegistered = new AtomicBoolean(false);
	private static Application.ActivityLifecycleCallbacks sActivityLifecycleCallbacks;

	/**
	 * Every entry point checks this first; without INTERNET the ViewServer is never touched and
	 * only an error is logged.
	 */
	private static boolean checkInternetPermission(Context context) {
		int result = context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET);
		if (result != PackageManager.PERMISSION_GRANTED) {
			Log.e(TAG, "ViewServer requires INTERNET permission to be granted.");
			return false;
		}
		else
			return true;
	}

	/** Simple Activity Lifecycle callback methods */

	public static void activityCreated(Activity activity) {
		if (checkInternetPermission(activity)) {

			// Skipped once the tracker is registered, because the tracker already adds this window
			// on creation.
			if (!sActivityLifecycleCallbacksRegistered.get()) {
				ViewServer.get(activity).addWindow(activity);
			}
		}
	}

	public static void activityDestroyed(Activity activity) {
		if (checkInternetPermission(activity)) {

			// Skipped once the tracker is registered, because the tracker already removes this
			// window on destruction.
			if (!sActivityLifecycleCallbacksRegistered.get()) {
				ViewServer.get(activity).removeWindow(activity);
			}
		}
	}

	public static void activityResumed(Activity activity) {
		if (checkInternetPermission(activity)) {

			// Skipped once the tracker is registered, because the tracker already sets focus on
			// resume.
			if (!sActivityLifecycleCallbacksRegistered.get()) {
				ViewServer.get(activity).setFocusedWindow(activity);
			}
		}
	}

	/**
	 * Registers lifecycle callbacks that call the ViewServer methods for all activities in the application (API 14+).
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void handleAllActivities(Application application) {
		if (checkInternetPermission(application)) {

			// The get-then-set on the flag is not atomic, so two threads calling this at the same
			// time could both register a tracker. Below API 14 nothing is registered and the
			// manual methods stay active.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
					!sActivityLifecycleCallbacksRegistered.get()) {

				sActivityLifecycleCallbacks = new ViewServerActivityLifecycleTracker();

				application.registerActivityLifecycleCallbacks(sActivityLifecycleCallbacks);

				// Set only after registration succeeds, so the manual methods keep working if
				// registerActivityLifecycleCallbacks throws.
				sActivityLifecycleCallbacksRegistered.set(true);
			}
		}
	}

	/** Activity Lifecycle Definition */

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static class ViewServerActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

		/**
		 * Called when an Activity is created. Adds window.
		 */
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			ViewServer.get(activity).addWindow(activity);
		}

		/**
		 * Started, paused, stopped and save-state events have no ViewServer counterpart, so they
		 * are left empty.
		 */
		@Override
		public void onActivityStarted(Activity activity) {
			// Do Nothing
		}

		/**
		 * Called when an Activity is resumed. Sets focused window.
		 */
		@Override
		public void onActivityResumed(Activity activity) {
			ViewServer.get(activity).setFocusedWindow(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// Do Nothing
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// Do Nothing
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			// Do Nothing
		}

		/**
		 * Called when an Activity is destroyed. Removes window.
		 */
		@Override
		public void onActivityDestroyed(Activity activity) {
			ViewServer.get(activity).removeWindow(activity);
		}
	}

	/** Methods for working with ViewServer manually */

	/**
	 * Registers a view hierarchy with the ViewServer. This makes it possible to debug the views in the window using the ViewServer.
	 * To remove the window from the ViewServer, see {@link #removeWindow(android.content.Context, android.view.View)}
	 * @param context The Context that will be used to get the ViewServer instance
	 * @param view The view hierarchy to register with the view server
	 * @param name The name of the window to register with the view server
	 */
	public static void addWindow(Context context, View view, String name) {
		if (checkInternetPermission(context)) {
			// The name is the label the window gets in the ViewServer; removeWindow later matches
			// on the view alone.
			ViewServer.get(context).addWindow(view, name);
		}
	}

	/**
	 * Unregisters a view hierarchy that was previously registered for debugging with the ViewServer in {@link #addWindow(android.content.Context, android.view.View, String)}
	 * @param context The Context that will be used to get the ViewServer instance
	 * @param view The view hierarchy to unregister from the view server
	 */
	public static void removeWindow(Context context, View view) {
		if (checkInternetPermission(context)) {
			ViewServer.get(context).removeWindow(view);
		}
	}

	/**
	 * Notifies the view server that the specified view hierarchy gained focus.
	 * @param context The Context that will be used to get the ViewServer instance
	 * @param view The view hierarchy that gained focus
	 */
	public static void setFocusedWindow(Context context, View view) {
		if (checkInternetPermission(context)) {
			ViewServer.get(context).setFocusedWindow(view);
		}
	}
}
