/* Stand-in for the Facebook SDK (a sign-in service): opening a session signs in a local user of this device. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Hands the active session's state changes to the callback while its host is alive. */
public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (callback != null) {
            // The callback stays registered until onDestroy here. The SDK registers it only
            // between onResume and onPause.
            Session.addCallback(callback);
        }
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        Session.removeCallback(callback);
    }
}
