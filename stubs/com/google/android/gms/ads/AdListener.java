/* Stand-in for Google Play services (an ad, analytics and device service; no consistent set is served). */
package com.google.android.gms.ads;

/** Told how an ad request ended. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
