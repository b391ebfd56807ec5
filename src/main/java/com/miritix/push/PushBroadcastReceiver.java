/*
 * Receives push broadcasts and hands each intent, extras included, to PushGcmIntentService under a
 * wake lock that holds until the service calls completeWakefulIntent.
 */
package com.miritix.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class PushBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("GCM", "onRecieve");

        // The explicit component redirects the same intent object to the service in this app's
        // package.
        ComponentName comp = new ComponentName(context.getPackageName(), PushGcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Marks the broadcast as handled for ordered delivery.
        setResultCode(Activity.RESULT_OK);
    }
}
