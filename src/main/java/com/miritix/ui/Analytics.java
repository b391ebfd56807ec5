/*
 * Sends Google Analytics events and screen views through one lazily created Tracker kept in a
 * static field. Every send goes through tracker(), which builds the Tracker on first use from the
 * ga_trackingId string resource, turns on advertising-ID collection and returns null when no
 * Tracker could be made. When tracker() returns null the hit is skipped. Send failures are caught
 * and printed, so analytics errors do not reach callers.
 */
package com.miritix.ui;

import com.miritix.app.App;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {

    public static final String CAT_ERROR = "error";

    public static final String CAT_ARTICLES = "Articles";

    public static final String APP_TRACKER = "appTracker";

    static Tracker ga;

    /**
     * Each shorter overload passes null for its missing fields down to the four-argument form.
     */
    public static void trackEvent(String cat) {
        trackEvent(cat, null);
    }

    public static void trackEvent(String cat, String action) {
        trackEvent(cat, action, null);
    }

    public static void trackEvent(String cat, String action, String label) {
        trackEvent(cat, action, label, null);
    }

    public static void trackEvent(String cat, String action, String label, Long value) {

        try {
            Tracker ga = tracker();
            if (ga != null) {
                ga.send(new HitBuilders.EventBuilder()
                        .setCategory(cat)
                        .setAction(action)
                        .setLabel(label)
                        .build());

                App.log().info(Analytics.class, "on trackEvent cat:%s action:%s label:%s", cat, action, label);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static Tracker tracker() {
        App.log().debug(Analytics.class, "ga id: %s", App.string(R.string.ga_trackingId));
        // Created once and reused; later calls only turn advertising-ID collection on again.
        if (ga == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(App.instance());
            ga = analytics.newTracker(App.string(R.string.ga_trackingId));
        }

        if (ga == null) {
            App.log().warn(Analytics.class, "GA was null, make sure its configured correctly");
            return null;
        } else {
            ga.enableAdvertisingIdCollection(true);
            return ga;
        }
    }

    public static void trackPageView(String page) {
        try {
            Tracker ga = tracker();
            if (ga != null) {
                // The screen name is set on the shared Tracker, so it stays on later hits until
                // another page view replaces it.
                ga.setScreenName(page);
                ga.send(new HitBuilders.AppViewBuilder().build());
                App.log().info(Analytics.class, "screenView %s", page);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
