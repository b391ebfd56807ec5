/* Stand-in for Google Play services (an ad, analytics and device service; no consistent set is served). */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
