/*
 * Gives code anywhere in the app a way to reach the UI thread. Every post goes through one Handler
 * on the main looper, which is created on first use. Toasts use the context stored by
 * setAppContext, so that call must come before the first toast. Ui.Callback turns results that
 * arrive on any thread into success and failure calls on the UI thread. Background work is handed
 * to ThreadPoolManager.
 */
package com.miritix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/** UI thread helpers, reached without a context once the app has set its own. */
public class Ui {

    public interface ConfirmListener {
        void onOk();
    }

    /**
     * An app.Callback whose success and failure run on the UI thread, whatever thread the
     * result comes from.
     */
    public static abstract class Callback<T> implements app.Callback<T> {
        /**
         * Kept for subclasses to use in success or failure, for example to build a dialog; the
         * base class itself never reads it.
         */
        protected final Context context;

        public Callback(Context context) {
            this.context = context;
        }

        public abstract void success(T result);

        public abstract void failure(Throwable error);

        @Override
        public void onResult(final T result) {
            // Because this posts even when onResult is already on the UI thread, success always
            // runs after onResult returns, never inside it.
            runOnUiThread(new Runnable() {
                public void run() {
                    success(result);
                }
            });
        }

        @Override
        public void onError(final Throwable error) {
            runOnUiThread(new Runnable() {
                public void run() {
                    failure(error);
                }
            });
        }
    }

    /**
     * Shared by every toast and set by setAppContext, which must run before the first toast is
     * shown.
     */
    private static Context appContext;
    private static Handler handler;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Synchronized so that two threads asking at the same moment still share one Handler. The
     * Handler is bound to the main looper, not to the calling thread's looper.
     */
    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void toast(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * delayMs is in milliseconds, and the runnable then runs on the UI thread.
     */
    public static void runLater(Runnable r, int delayMs) {
        handler().postDelayed(r, delayMs);
    }

    /** Posts the runnable to the UI thread; it runs later, even when called from that thread. */
    public static void runOnUiThread(Runnable r) {
        handler().post(r);
    }

    public static void runOnBackgroundThread(Runnable r) {
        ThreadPoolManager.exec(r);
    }

    /**
     * A null view is ignored, so callers can pass an optional view without checking it first.
     */
    public static void show(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE also frees the view's layout space, unlike INVISIBLE.
     */
    public static void hide(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * The cancel button only dismisses the dialog. The listener is called only when ok is pressed,
     * so it must not be null if ok can be pressed.
     */
    public static void confirm(Context context, String title, String msg, String ok, String cancel, final ConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOk();
                    }
                })
                .setNegativeButton(cancel, null)
                .show();
    }
}
