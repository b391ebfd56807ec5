/*
 * Background worker for two kinds of intent: GCM broadcasts forwarded by PushBroadcastReceiver,
 * and taps on notifications built by PushPluginManager.showMessage, which target this service. Tap
 * intents carry a marker flag and go to the plugins' click handlers. GCM intents are filtered by
 * message type, and only data messages reach PushPluginManager.onMessage. Intents are handled one
 * at a time on the IntentService worker thread.
 */
package com.miritix.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.miritix.app.App;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class PushGcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    /**
     * Message extra naming the plugin type; SimplePushPlugin.canHandle matches on it.
     */
    public static final String KEY_TYPE = "type";
    public static final String TAG = "GCM";
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public PushGcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        App.log().debug(this, "PUSH MESSAGE RECEIVED: %s", intent.getExtras());

        Bundle extras = intent.getExtras();

        // Taps arrive through PendingIntent.getService, not the wakeful receiver, so they hold no
        // wake lock and skip completeWakefulIntent.
        if (PushPluginManager.isNotificationIntent(extras)) {
            PushPluginManager.dispatchNotificationClick(extras, this);
        } else {

            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            // Empty extras are ignored, but the wake lock is still released below.
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    App.log().info(this, "Send error: " + extras.toString());

                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    App.log().info(this, "push message deleted - ignored " + extras.toString());

                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    onMessage(extras);
                }
            }
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            PushBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    protected void onMessage(Bundle p) {
        App.log().debug(this, "onMessage: %s", p);
        try {

            // A null result means no PushPluginManager is registered as a service, and the message
            // is dropped.
            PushPluginManager mgr = App.instance().service(PushPluginManager.class);
            if (mgr != null) {
                mgr.onMessage(p, this);
            }
        } catch (Throwable t) {
            App.log().error(this, t);
        }
    }

    public boolean isAppOpen() {
        App.log().debug(PushGcmIntentService.class, "isAppOpen:%s  currAct !null:%s", App.currentActivity() != null && App.currentActivity().isRunning(), App.currentActivity() != null);
        // True only while a current activity exists and reports itself running.
        return App.currentActivity() != null && App.currentActivity().isRunning();
    }

}
