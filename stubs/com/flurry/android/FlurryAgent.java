/* Stand-in for Flurry analytics (no served version has onStartSession(Context, String)): it sends nothing. */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    public static void setReportLocation(boolean report) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
