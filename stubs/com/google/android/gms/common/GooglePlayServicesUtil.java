/* Stand-in for Google Play services (an ad, analytics and device service; no consistent set is served). */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // This always gives SUCCESS, whereas the library checks that Play services is installed
        // and current.
        return ConnectionResult.SUCCESS;
    }
}
