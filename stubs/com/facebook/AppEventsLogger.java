/* Stand-in for the Facebook SDK (a sign-in service): opening a session signs in a local user of this device. */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    /**
     * This sends nothing, whereas the SDK reports an app activation to Facebook.
     */
    public static void activateApp(Context context, String applicationId) {
    }
}
