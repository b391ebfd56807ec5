/*
 * Reacts to stage-change pushes by telling LoadSheddingApi the status changed and, if stage
 * notifications are enabled, showing the push. It then fetches the current stage result on a
 * background thread and rebuilds the list of schedule entries near the next stage start for every
 * saved zone with notifications on. When an entry spans that start and covers the next stage, an
 * alarm broadcast is scheduled thirty minutes ahead. Tapping the notification opens MainActivity
 * with the push extras.
 */
package com.lanviro.loadshedding;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.Callback;
import app.StringUtils;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.push.PushPluginManager;
import com.miritix.rest.Cache;
import com.miritix.services.ScheduleDay;
import com.miritix.services.ScheduleEntry;
import com.miritix.services.ScheduleResult;
import com.miritix.services.Stage;
import com.miritix.services.StageWithSupplierOverridesResult;
import com.miritix.services.Zone;
import com.miritix.ui.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class LoadSheddingStatusChangePushPlugin extends PushPluginManager.SimplePushPlugin {

    public LoadSheddingStatusChangePushPlugin() {
        super("loadshedding");
    }

    @Override
    public void onMessage(Bundle message, Context ctx) {
        // Runs before the subscription check, so the API learns of the change even when stage
        // notifications are off, and the recheck below runs either way.
        LoadSheddingApi.instance().onStatusChange();

        if(GridWatchSubscriptions.showStageNotifications()) {
            String title = message.getString(KEY_TITLE);

            if (StringUtils.isEmpty(title)) {
                title = App.appName();
            }

            Analytics.trackEvent(ANALYTICS_CAT, getType(), "show");
            // The fixed plugin type is the notification id here, unlike the article plugin, which
            // uses the current time.
            showNotification(ctx, getType(), title, message.getString(KEY_MESSAGE), message);
        }

        recheckNotifications(ctx);
    }

    private void recheckNotifications(final Context ctx) {

        Ui.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                LoadSheddingApi.instance().getStage(new Callback<StageWithSupplierOverridesResult>() {

                    @Override
                    public void onResult(final StageWithSupplierOverridesResult stageResult) {

                        // The callback's work is posted to a background thread again because
                        // recheckSchedules downloads each zone's schedule synchronously.
                        Ui.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {

                                long now = new Date().getTime();
                                // Long.MAX_VALUE stands for no known next stage; with it the test
                                // nextStageStart < n.end can never pass, so no alarm is set.
                                long nextStageStart = Long.MAX_VALUE;

                                if (stageResult.getNextStageStartTime() != null && stageResult.getNextStageStartTime().getDate() != null) {
                                    nextStageStart = stageResult.getNextStageStartTime().getDate().getTime();
                                }

                                ArrayList<NotificationManager.Notification> all = null;
                                try {

                                    // useCache false forces fresh schedules; any exception leaves
                                    // all null and the method returns without setting alarms.
                                    all = recheckSchedules(false, nextStageStart);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (all == null) {
                                    return;
                                }

                                for (NotificationManager.Notification n : all) {
                                    // An alarm is set only if the next stage is still ahead, the
                                    // entry starts before it and ends after it, and the entry
                                    // lists that stage. Example: next stage Two at 18:00 and an
                                    // entry from 16:00 to 20:00 with stage Two matches.
                                    if (now < nextStageStart
                                            && n.start < nextStageStart
                                            && nextStageStart < n.end
                                            && n.getStages().contains(stageResult.getNextStage())
                                            ) {
                                        App.log().debug(NotificationManager.class, " notification for later: %s", n.name);

                                        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

                                        Intent intent = new Intent();
                                        intent.setAction(NotificationManager.ACTION_NOTIFY_STAGE_CHANGE);
                                        // Every match builds the same broadcast intent with
                                        // request code 999, so the same pending intent comes back
                                        // and each am.set replaces the earlier alarm instead of
                                        // adding one.
                                        int requestCode = 999;
                                        PendingIntent pending = PendingIntent.getBroadcast(ctx, requestCode, intent, 0);

                                        // notify 30 minutes before the next stage starts
                                        long alarmTime = nextStageStart - (1000 * 60 * 30);
                                        App.log().debug(NotificationManager.class, "schedule: %s", new Date(alarmTime));
                                        // For a next stage at 18:00 the alarm is 17:30; RTC_WAKEUP
                                        // uses wall-clock time and wakes the device.
                                        am.set(AlarmManager.RTC_WAKEUP, alarmTime, pending);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Errors from getStage are only logged, so no alarm is set for this push.
                        App.log().error(this, error);
                    }
                });
            }
        });
    }

    /**
     * Builds one Notification per schedule entry near the next stage start for each zone with
     * notifications on, caches the list, and returns it, possibly empty.
     */
    private ArrayList<NotificationManager.Notification> recheckSchedules(boolean useCache, long nextStageStart) throws Exception {


        // With no known next stage, the window is centred on now instead.
        if (nextStageStart == Long.MAX_VALUE) {
            nextStageStart = System.currentTimeMillis();
        }

        // Saved zones that are equal as map keys are merged and their names joined: Home and
        // Office on one zone give "Home, Office".
        HashMap<Zone, String> groupByZoneFlattenName = new HashMap<>();
        for (SavedZone s : LoadSheddingApi.instance().getSavedZones()) {
            if (s.isNotificationsEnabled()) {
                Zone z = s.getZone();
                if (!groupByZoneFlattenName.containsKey(z)) {
                    groupByZoneFlattenName.put(z, s.getSavedZoneName());
                } else {
                    String name = groupByZoneFlattenName.get(z);
                    groupByZoneFlattenName.put(z, name + ", " + s.getSavedZoneName());
                }
            }
        }

        NotificationManager.RecalcResponse resp = new NotificationManager.RecalcResponse();
        ArrayList<NotificationManager.Notification> notifications = new ArrayList<>();
        resp.notifications = notifications;

        for (Map.Entry<Zone, String> zoneEntry : groupByZoneFlattenName.entrySet()) {

            //download schedule
            ScheduleResult scheduleResult = null;

            try {
                scheduleResult = LoadSheddingApi.instance().getScheduleSync(zoneEntry.getKey().getZoneId(), useCache);
            } catch (Exception ex) {
                App.log().error(NotificationManager.class, ex, "failed to get schedule %s", zoneEntry.getKey());
                // A failed download flags the response and skips only that zone; the other zones
                // still contribute.
                resp.hasErrors = true;
                continue;
            }

            //create notifications
            long notifyCutOffStart = from(Calendar.HOUR, -3, nextStageStart).getTime();
            // The window is three hours either side of nextStageStart with exclusive bounds: for
            // 18:00, an entry must start after 15:00 and before 21:00.
            long notifyCutOffEnd = from(Calendar.HOUR, 3, nextStageStart).getTime();

            for (ScheduleDay day : scheduleResult.getSchedule()) {
                for (ScheduleEntry entry : day.getEntries()) {
                    try {

                        if (entry.getStartTime() != null && entry.getStartTime().getDate() != null
                                && entry.getEndTime() != null && entry.getEndTime().getDate() != null) {
                            if (entry.getStartTime().getDate().getTime() > notifyCutOffStart
                                    && entry.getStartTime().getDate().getTime() < notifyCutOffEnd) {

                                NotificationManager.Notification n = new NotificationManager.Notification();
                                n.setName(zoneEntry.getValue());
                                n.setZoneId(zoneEntry.getKey().getZoneId());
                                n.setSupplierId(zoneEntry.getKey().getSupplierId());
                                n.setStart(entry.getStartTime().getDate().getTime());
                                n.setEnd(entry.getEndTime().getDate().getTime());

                                // Each true flag adds that stage; the alarm check matches the next
                                // stage against this set.
                                HashSet<Stage> stages = new HashSet<>();
                                if (entry.getStage1()) {
                                    stages.add(Stage.One);
                                }

                                if (entry.getStage2()) {
                                    stages.add(Stage.Two);
                                }

                                if (entry.getStage3()) {
                                    stages.add(Stage.Three);
                                }

                                if (entry.getStage4()) {
                                    stages.add(Stage.Four);
                                }

                                n.setStages(stages);

                                notifications.add(n);
                            }
                        }
                    } catch (Throwable t) {
                        // A failing entry is logged and the loop moves on to the next entry.
                        App.log().error(NotificationManager.class, t);
                    }
                }
            }
        }

        // Written with no expiry even when some zones failed, so the cached list may cover only
        // the zones that downloaded.
        Cms.instance().getServiceCache().add(NotificationManager.KEY_NOTIFICATION_RECALC, notifications, Cache.NO_EXPIRE);
        return notifications;
    }


    /**
     * Adds value units of the Calendar field to sourceTime in the default time zone;
     * from(Calendar.HOUR, -3, t) gives three hours before t.
     */
    static public Date from(int field, int value, long sourceTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sourceTime);
        c.add(field, value);
        return c.getTime();
    }

    @Override
    public void onNotificationClick(Bundle message, Context ctx) {
        Analytics.trackEvent(ANALYTICS_CAT, getType(), "click");
        Intent i = new Intent(ctx, MainActivity.class);
        i.putExtras(message);

        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity, and
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainActivity instead of
        // stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(i);
    }
}
