/*
 * Routes push messages and notification taps to registered PushPlugin instances, and builds the
 * notifications. Each Bundle is offered to every plugin in insertion order, and every plugin whose
 * canHandle returns true acts on it. showMessage stores the message Bundle in a PendingIntent
 * aimed at PushGcmIntentService. A tap comes back through that service, is recognized by
 * isNotificationIntent, and dispatchNotificationClick unwraps the same Bundle for the click
 * handlers. Notification ids are Adler-32 checksums of the message id, or of the title and text.
 */
package com.miritix.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.ui.R;
import com.miritix.ui.articles.CollectionSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

public class PushPluginManager {
    /**
     * Prefixing with the service class name keeps these extra keys distinct from keys in the GCM
     * payload.
     */
    private static final String KEY_IS_NOTIFICATION = PushGcmIntentService.class.getName() + ".isNotification";
    private static final String KEY_MESSAGE_BUNDLE = PushGcmIntentService.class.getName() + ".msgBundle";
    /**
     * Custom sound preference value that means play no sound.
     */
    public static final String SILENT_NOTIFICATION = "silent";
    List<PushPlugin> plugins = new ArrayList<>();

    public static void dispatchNotificationClick(Bundle extras, Context context) {
        App.log().debug(PushPluginManager.class, "dispatchNotificationClick: %s", extras);
        // If the extra is missing, msgBundle is null and the next line throws, which the catch
        // below logs.
        Bundle msgBundle = extras.getBundle(KEY_MESSAGE_BUNDLE);
        try {
            App.log().debug(PushPluginManager.class, "onNotificationClick: %s", msgBundle.getString(SimplePushPlugin.KEY_TITLE));
            PushPluginManager mgr = App.instance().service(PushPluginManager.class);
            if (mgr != null) {
                mgr.onNotificationClick(msgBundle, context);
            }
        } catch (Throwable t) {
            App.log().error(PushPluginManager.class, t);
        }
    }

    public static boolean isNotificationIntent(Bundle extras) {
        return extras != null && extras.getBoolean(KEY_IS_NOTIFICATION, false);
    }

    public List<PushPlugin> getPlugins() {
        return plugins;
    }

    public void onMessage(Bundle m, PushGcmIntentService pushGcmIntentService) {
        // There is no break, so more than one plugin may handle the same message.
        for (PushPlugin p : plugins) {
            if (p.canHandle(m)) {
                p.onMessage(m, pushGcmIntentService);
            }
        }
    }

    public void addPlugin(PushPlugin p) {
        plugins.add(p);
    }

    public void onNotificationClick(Bundle m, Context context) {
        for (PushPlugin p : plugins) {
            if (p.canHandle(m)) {
                p.onNotificationClick(m, context);
            }
        }
    }

    public static void showMessage(Context context, String tag, String id, String title, String msg, Bundle m) {
        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(context, PushGcmIntentService.class);
        // The timestamp is written into the caller's Bundle itself, so the click handler sees it
        // too.
        m.putLong(SimplePushPlugin.KEY_TIMESTAMP, System.currentTimeMillis());
//        store message bundle for access in the notification click handler
        i.putExtra(KEY_MESSAGE_BUNDLE, m);
        i.putExtra(KEY_IS_NOTIFICATION, true);


        int nid;
        if (StringUtils.isEmpty(id)) {
            nid = makeNotificationId(title, msg);
            // The derived number also becomes the id string used in the intent action below.
            id = "" + nid;
        } else {
            nid = makeNotificationId(id);
        }

        // PendingIntent matching ignores extras and every request code here is 0. A distinct
        // "tag#id" action therefore keeps FLAG_CANCEL_CURRENT from cancelling another
        // notification's pending intent.
        i.setAction(tag + "#" + id);
        PendingIntent contentIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                notificationBuilder(context, title, msg, contentIntent);

        Notification n = mBuilder.build();
        // The same tag and nid replace an existing notification instead of adding a second one.
        mNotificationManager.notify(tag, nid, n);
    }

    public static NotificationCompat.Builder notificationBuilder(Context context,
                                                                 String title,
                                                                 String msg,
                                                                 PendingIntent contentIntent) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);

        // Bit mask of Notification.DEFAULT_* flags, built up below.
        int defaultSettings = 0;

        if (CollectionSettings.notificationSoundsEnabled()) {
            // With sounds on, a custom URI is played, "silent" plays nothing, and an empty setting
            // falls back to the system default sound.
            if (StringUtils.isNotEmpty(CollectionSettings.customNotificationSoundUri())) {
                if (!CollectionSettings.customNotificationSoundUri().equals(SILENT_NOTIFICATION)) {
                    mBuilder.setSound(Uri.parse(CollectionSettings.customNotificationSoundUri()));
                }
            } else {
                defaultSettings |= Notification.DEFAULT_SOUND;
            }
        }

        if (CollectionSettings.notificationVibrateEnabled()) {
            defaultSettings |= Notification.DEFAULT_VIBRATE;
        }

        mBuilder.setSmallIcon(getNotificationIcon())
                        .setContentTitle(title)

                        .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(title)
                                        .bigText(msg)
                        )
                        .setContentText(msg)
                        .setColor(context.getResources().getColor(R.color.notificationAccentColor))
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setDefaults(defaultSettings)
        ;
        return mBuilder;

    }

    private static int getNotificationIcon() {
        // Lollipop and later get the silhouette icon; older versions get the full launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_silhouette : R.drawable.ic_launcher;
    }


    public static int makeNotificationId(String... s) {
        Checksum checksum = new Adler32();
        // Equal inputs give equal ids. The cast keeps the low 32 bits of the checksum, so an id
        // can be negative.
        checksum.update(StringUtils.join(new Object[]{s}).getBytes());
        return (int) checksum.getValue();
    }

    /**
     * canHandle selects messages; onMessage runs on arrival and onNotificationClick runs on a tap.
     */
    public interface PushPlugin {
        boolean canHandle(Bundle m);

        void onMessage(Bundle m, Context context);

        void onNotificationClick(Bundle m, Context context);
    }

    /**
     * Matches messages by their "type" extra. The base handlers do nothing, so subclasses override
     * the ones they need.
     */
    public static class SimplePushPlugin implements PushPlugin {
        public static final String KEY_MESSAGE = "text";
        public static final String KEY_TITLE = "title";
        public static final String KEY_TIMESTAMP = "timestamp";
        public static final String ANALYTICS_CAT = "pushnotifications";
        private final String type;

        public String getType() {
            return type;
        }

        public SimplePushPlugin(String type) {
            this.type = type;
        }

        @Override
        public boolean canHandle(Bundle m) {
            // If the type extra is absent, getString returns null and equalsIgnoreCase returns
            // false.
            return type.equalsIgnoreCase(m.getString(PushGcmIntentService.KEY_TYPE));
        }

        @Override
        public void onMessage(Bundle m, Context ctx) {
        }

        @Override
        public void onNotificationClick(Bundle m, Context ctx) {

        }

        public void showNotification(Context context, String id, String title, String msg, Bundle m) {
            // The plugin type is passed as the notification tag, so each type has its own id
            // space.
            PushPluginManager.showMessage(context, getType(), id, title, msg, m);
        }
    }
}
