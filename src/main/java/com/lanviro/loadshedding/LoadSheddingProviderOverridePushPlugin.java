/*
 * Push plugin for "provideroverride" messages. On each message it runs on a background thread,
 * fetches the supplier overrides without the cache, and sets a wake-up alarm 30 minutes before
 * every override that has not started yet. Each alarm broadcasts ACTION_NOTIFY_PROVIDER_OVERRIDE,
 * which the notification code handles.
 */
package com.lanviro.loadshedding;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.push.PushPluginManager;
import com.miritix.services.SupplierStage;

import java.util.ArrayList;
import java.util.Date;

public class LoadSheddingProviderOverridePushPlugin extends PushPluginManager.SimplePushPlugin {

    public LoadSheddingProviderOverridePushPlugin() {
        // Name that ties this plugin to its push messages.
        super("provideroverride");
    }



    @Override
    public void onMessage(Bundle message, Context ctx) {
        scheduleAlarms(ctx);
    }

    private void scheduleAlarms(Context ctx ) {
        Ui.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                long now = new Date().getTime();
                try {
                    ArrayList<SupplierStage> supplierOverrides = LoadSheddingApi.instance().getSupplierStageSync(false);
                    for(SupplierStage override : supplierOverrides) {
                        // Only overrides whose start is still ahead are scheduled; e.g. a 14:00
                        // start seen at 13:00 gets an alarm at 13:30.
                        if (now < override.getStartTime().getDate().getTime()) {
                            App.log().debug(LoadSheddingProviderOverridePushPlugin.class, " provider overrride check for later: %s", override.getStartTime().getDate().toString());

                            long overrideStageStart = override.getStartTime().getDate().getTime();
                            // With flags 0 the intent is reused for the same request code, so
                            // another message for the same override start sets that alarm again
                            // instead of adding a second one.
                            AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                            Intent intent = new Intent();
                            intent.setAction(NotificationManager.ACTION_NOTIFY_PROVIDER_OVERRIDE);
                            // Each override start (in minutes) is its own request code, so every
                            // future override keeps its own alarm.
                            PendingIntent pending = PendingIntent.getBroadcast(ctx, (int) (overrideStageStart / 60000L), intent, 0);
                            // set the alarm 30 minutes before the override starts
                            overrideStageStart = overrideStageStart - 1800000L;
                            App.log().debug(LoadSheddingProviderOverridePushPlugin.class, "schedule: %s", new Date(overrideStageStart));
                            alarmManager.set(AlarmManager.RTC_WAKEUP, overrideStageStart, pending);
                        }
                    }
                } catch (Exception e) {
                   // Any failure, including the fetch, ends the loop and is only printed.
                   e.printStackTrace();
                }


            }
        });
    }

    /**
     * Tapping this notification does nothing.
     */
    @Override
    public void onNotificationClick(Bundle message, Context ctx) {

    }
}
