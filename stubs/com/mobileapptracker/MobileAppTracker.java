/* Stand-in for MobileAppTracker analytics (not served): it measures nothing. */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker();
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setGoogleAdvertisingId(String id, boolean limitAdTracking) {
    }

    public void setAndroidId(String androidId) {
    }

    public void setMacAddress(String mac) {
    }

    public void setReferralSources(Activity activity) {
    }

    public void measureSession() {
    }
}
