/* Stand-in for Google Play services (an ad, analytics and device service; no consistent set is served). */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
