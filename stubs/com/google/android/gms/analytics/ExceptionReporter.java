/* Stand-in for Google Play services (an ad, analytics and device service; no consistent set is served). */
package com.google.android.gms.analytics;

import android.content.Context;

/** Hands uncaught exceptions on to the previous handler; it reports nothing. */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler original;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (original != null) {
            original.uncaughtException(t, e);
        }
    }
}
