/* Stand-in for ActiveAndroid (not served): its debug log, handed on to Android's. */
package com.activeandroid.util;

public final class Log {
    public static int d(String msg) {
        // This always logs, whereas ActiveAndroid logs only when logging was enabled.
        return android.util.Log.d("ActiveAndroid", String.valueOf(msg));
    }
}
