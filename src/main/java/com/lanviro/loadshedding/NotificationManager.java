/*
 * Turns saved loadshedding zones that have notifications enabled into upcoming outage slots and
 * caches them in the service cache. It then sets one wake-up alarm per distinct slot start,
 * REMINDER_MIN minutes early, and uses broadcasts to post grouped system notifications. When an
 * alarm or a stage-change broadcast reaches Receiver, the cached slots are matched against the
 * current and next national stage. Each slot's supplier overrides from LoadSheddingApi can replace
 * those stages. Preferences keep the daily-alarm flag and the count of scheduled reminder alarms
 * between runs. checkNotifications only finds slots once recalculateNotifications has filled the
 * cache.
 */
package com.lanviro.loadshedding;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.Callback;

import com.miritix.DateUtils;
import com.miritix.Formats;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.push.PushPluginManager;
import com.miritix.push.PushPluginManager.SimplePushPlugin;
import com.miritix.rest.Cache;
import com.miritix.services.ScheduleDay;
import com.miritix.services.ScheduleEntry;
import com.miritix.services.ScheduleResult;
import com.miritix.services.Stage;
import com.miritix.services.StageResult;
import com.miritix.services.StageWithSupplierOverridesResult;
import com.miritix.services.SupplierStage;
import com.miritix.services.Zone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.Adler32;

/// <summary>
/// Loadshedding and LoadsheddingStage Notification Logic.
///
/// The NotificationManager queries all saved zones with Notifications enabled.
/// Afterwards we flatten the results by zone. Further down the road we'll query the zone via the API through the cache,
/// any matches for a zone, we simply share the same data.
/// Then we query the information from the server, we build the notifications and cache it. Old data being overwritten.
/// On stageChange we can simply check the cache.
///
/// The flow goes like this:
/// onDailyUpdateAlarm    >> Perform refresh of Cache Notification and reschedule the reminder alarms.
/// onNotifyAlarm         >> Perform notify from saved results.
/// updateSchedules       >> Recalculates the notification alarms, can be executed from anywhere.
/// </summary>
public class NotificationManager {

    /**
     * One outage slot for one zone, with start and end as epoch milliseconds and stages as the
     * national stages in which the slot applies. name may hold several saved-zone names joined by
     * ", ". isOverriddenStage is set during checks when a supplier override no longer covers the
     * slot. Instances go into the service cache as a list and are read back through
     * App.listof(Notification.class).
     */
    public static class Notification {
        String name;
        long start;
        long end;
        HashSet<Stage> stages;
        int supplierId;
        int zoneId;
        boolean isOverriddenStage;

        public int getZoneId() {
            return zoneId;
        }

        public void setZoneId(int zoneId) {
            this.zoneId = zoneId;
        }

        public void setSupplierId(int supplierId) {
            this.supplierId = supplierId;
        }

        public int getSupplierId() {
            return supplierId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public HashSet<Stage> getStages() {
            return stages;
        }

        public void setStages(HashSet<Stage> stages) {
            this.stages = stages;
        }

        public boolean getIsOverriddenStage() {
            return isOverriddenStage;
        }

        public void setIsOverriddenStage(boolean value) {
            this.isOverriddenStage = value;
        }

    }

    /**
     * notifications holds every slot built from the zones whose schedule was fetched. hasErrors
     * becomes true as soon as any one zone's fetch throws, so a partial list can come with
     * hasErrors set.
     */
    public static class RecalcResponse {
        public ArrayList<Notification> notifications;
        public boolean hasErrors = false;
    }

    /**
     * Routes the alarm and boot broadcasts sent by this class to the matching refresh or check.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {

            App.log().debug(this, "onReceive %s", intent.getAction());
            if (intent.getAction().equals(NotificationManager.ACTION_RETRY)) {
                // A retry runs with force true, so alarms are rescheduled from whatever zones
                // succeeded even if some still fail.
                updateSchedules(context, true, true);
            } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                // AlarmManager drops its alarms on reboot, so the flag is cleared first; otherwise
                // scheduleDailyChecks would see it set and never register the daily alarm again.
                App.prefs().set(NotificationManager.PREF_DAILY_UPDATE_SET, false);
                NotificationManager.scheduleDailyChecks(context);
                updateSchedules(context, true, true);
            } else if (intent.getAction().equalsIgnoreCase(NotificationManager.ACTION_DAILY_UPDATE)) {
                // When offline no fetch is tried; a retry alarm five minutes out takes over and
                // then runs with force true.
                if (App.isOnline()) {
                    updateSchedules(context, false, true);
                } else {
                    NotificationManager.retryUpdateLater(context);
                }
            } else if (intent.getAction().equalsIgnoreCase(NotificationManager.ACTION_NOTIFY)) {
                checkNotifications(context);
            } else if (intent.getAction().equalsIgnoreCase(NotificationManager.ACTION_NOTIFY_STAGE_CHANGE)) {
                checkUnplannedNotifications(context);
            } else if (intent.getAction().equalsIgnoreCase(NotificationManager.ACTION_NOTIFY_PROVIDER_OVERRIDE)) {
                checkProviderOverrideNotifications(context);
            }
        }
    }

    /**
     * Reminder alarms fire this many minutes before a slot starts, e.g. a slot at 18:00 gives an
     * alarm at 17:30. The checks use a 31-minute cut-off, so that slot still falls inside the
     * window when the alarm fires.
     */
    public final static int REMINDER_MIN = 30;
    /**
     * Cache key for the list written by recalculateNotifications and read by getNotification.
     */
    private static final String KEY_NOTIFICATION = "loadshedding.notifications";
    /**
     * Cache key for the list written by getNotificationsDuringProviderOverride.
     */
    private static final String KEY_NOTIFICATION_PROVIDER = "loadshedding.notifications.providerOverride";
    /**
     * Cache key read by getRescheduledNotifications; it is public so other classes can use the
     * same key.
     */
    public static final String KEY_NOTIFICATION_RECALC = "loadshedding.notifications.recalc";

    private static final String ACTION_DAILY_UPDATE = "com.lanviro.loadshedding.notifications.ACTION_DAILY_UPDATE";
    public static final String ACTION_NOTIFY = "com.lanviro.loadshedding.notifications.ACTION_NOTIFY";
    public static final String ACTION_NOTIFY_PROVIDER_OVERRIDE = "com.lanviro.loadshedding.notifications.ACTION_NOTIFY_PROVIDER_OVERRIDE";
    public static final String ACTION_NOTIFY_STAGE_CHANGE = "com.lanviro.loadshedding.notifications.ACTION_NOTIFY_STAGE_CHANGE";

    /**
     * True while the repeating daily alarm is registered; this stops scheduleDailyChecks from
     * registering it again.
     */
    private static final String PREF_DAILY_UPDATE_SET = NotificationManager.class.getName() + ".dailyUpdateSet";
    private static final String ACTION_RETRY = "com.lanviro.loadshedding.notifications.ACTION_RETRY";
    /**
     * Number of ACTION_NOTIFY alarms set by the last updateSchedules. They use request codes 0 to
     * count-1, so this many can be cancelled next time.
     */
    private static final String PREF_SCHEDULED_ALARMS = NotificationManager.class + ".scheduledAlaramCount";

    /**
     * Looks for supplier overrides that start inside a slot that has not yet ended. These are
     * slots starting within three hours either side of now, fetched without the cache. The check
     * runs only while the national current stage is not None. A slot is reported under the
     * override's start time when the override's stage is one of the slot's stages. Without a
     * network connection it returns at once.
     */
    public static void checkProviderOverrideNotifications(final Context context) {

        if (!App.isOnline()) return;

        App.log().debug(context, "checkProviderOverrideNotifications 1");

        LoadSheddingApi.instance().getStage(new Callback<StageWithSupplierOverridesResult>() {
            @Override
            public void onResult(final StageWithSupplierOverridesResult stageResult) {
                App.log().debug(context, "checkProviderOverrideNotifications 2");

                // getNotificationsDuringProviderOverride fetches schedules synchronously, so the
                // work is moved off the callback's thread.
                Ui.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {

                        long now = new Date().getTime();
                        long notifyCutOff = DateUtils.fromNow(Calendar.MINUTE, 31).getTime();

                        try {

                            RecalcResponse results = getNotificationsDuringProviderOverride(true);

                            // A TreeMap keeps the keys sorted, so showMessages posts the groups in
                            // ascending start time.
                            Map<Long, List<Notification>> areasShedByTime = new TreeMap<Long, List<Notification>>();

                            for (Notification n : results.notifications) {
                                App.log().debug(context, "checkProviderOverrideNotifications 3");

                                if (now < n.getEnd()) {
                                    App.log().debug(context, "checkProviderOverrideNotifications 4");

                                    if (stageResult.getCurrentStage() != Stage.None) {
                                        App.log().debug(context, "checkProviderOverrideNotifications 5");

                                        ArrayList<SupplierStage> supplierOverrides = LoadSheddingApi.instance().getSupplierStagesByID(n.getSupplierId());

                                        for (SupplierStage override : supplierOverrides) {

                                            // The override must start at or after the slot start
                                            // and before the slot end, and must end after the slot
                                            // end. For example, a slot from 14:00 to 16:30 with an
                                            // override from 15:00 to 18:00 passes. An override
                                            // from 13:00 to 18:00 fails, because it started before
                                            // the slot.
                                            if ((override.getStartTime().getDate().getTime() >= n.getStart()) && (n.getEnd() < override.getEndTime().getDate().getTime())
                                                    && (n.getEnd() > override.getStartTime().getDate().getTime())) {

                                                App.log().debug(context, "checkProviderOverrideNotifications 6");
                                                if (n.getStages().contains(Stage.fromInt(override.getStage()))) {
                                                    App.log().debug(context, "checkProviderOverrideNotifications 7");

                                                    long startTime = override.getStartTime().getDate().getTime();
                                                    if (!areasShedByTime.containsKey(startTime))
                                                        areasShedByTime.put(startTime, new ArrayList<Notification>());
                                                    areasShedByTime.get(startTime).add(n);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            showMessages(context, areasShedByTime);
                        } catch (Exception ex) {
                            App.log().error(this, ex);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                App.log().error(this, error);
            }
        });
    }

    /**
     * Registers a repeating daily ACTION_DAILY_UPDATE broadcast once, then sets the flag. Any
     * alarm with the same intent and request code 0 is cancelled first, so re-registering after a
     * reboot never leaves two.
     */
    public static void scheduleDailyChecks(Context context) {

        if (!App.prefs().get(PREF_DAILY_UPDATE_SET, false)) {

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent i = new Intent();
            i.setAction(NotificationManager.ACTION_DAILY_UPDATE);

            PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, 0);

            alarmManager.cancel(pending);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 86400000L, AlarmManager.INTERVAL_DAY, pending);

            App.prefs().set(PREF_DAILY_UPDATE_SET, true);
        }
    }

    /**
     * Gets the stage from the API and runs the check on a background thread. If the request fails,
     * it falls back to the StageResult from LoadSheddingApi.currentStage(). Unlike
     * checkNotifications, it does not return early when offline.
     */
    public static void checkUnplannedNotifications(final Context context) {

        LoadSheddingApi.instance().getStage(new Callback<StageWithSupplierOverridesResult>() {
            @Override
            public void onResult(final StageWithSupplierOverridesResult stageResult) {

                Ui.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {

                        checkUnplannedNotifications(context, stageResult);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {

                Ui.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {

                        StageResult stage = LoadSheddingApi.instance().currentStage();
                        checkUnplannedNotifications(context, stage);
                        App.log().error(this, error);
                    }
                });
            }
        });
    }

    /**
     * Checks the slots cached under KEY_NOTIFICATION_RECALC against the upcoming stage change. The
     * time test uses only nextStageStart, so either every slot is tested or none is. A change 20
     * minutes away passes; one 40 minutes away, or no known next change (Long.MAX_VALUE), passes
     * for none. All matches are grouped under nextStageStart, so they share one message.
     */
    private static void checkUnplannedNotifications(Context context, StageResult stageResult) {
        App.log().debug(context, "checkUnplannedNotifications");

        long now = new Date().getTime();
        long notifyCutOff = DateUtils.fromNow(Calendar.MINUTE, 31).getTime();
        long nextStageStart = Long.MAX_VALUE;

        if (stageResult.getNextStageStartTime() != null && stageResult.getNextStageStartTime().getDate() != null)
            nextStageStart = stageResult.getNextStageStartTime().getDate().getTime();

        ArrayList<Notification> allNotifications = getRescheduledNotifications();

        App.log().debug(NotificationManager.class, "processing rescheduled notifications: %s", allNotifications.size());
        Map<Long, List<Notification>> areasShedByTime = new TreeMap<Long, List<Notification>>();

        for (Notification n : allNotifications) {

            if (now < nextStageStart && nextStageStart < notifyCutOff) {

                boolean isMatch = false;
                // A slot matches on the national next stage alone. For example, with next stage
                // Three and slot stages {Three, Four}, the slot matches even before supplier
                // overrides are looked at.
                if (n.getStages().contains(stageResult.getNextStage())) {
                    isMatch = true;
                    App.log().debug(context, "checkUnplannedNotifications: Notify for %s", n.getName());
                }

                if (isMatch) {

                    // If the supplier-adjusted next stage is not among the slot's stages, the slot
                    // is still reported but flagged. showMessages then adds the "possibly avoided"
                    // note to its name.
                    StageResult revisedStageResult = getEskomOrOverride(stageResult, n);

                    boolean isOverrideMatch = false;
                    if (n.getStages().contains(revisedStageResult.getNextStage()))
                        isOverrideMatch = true;

                    if (!isOverrideMatch) {
                        n.setIsOverriddenStage(true);
                        App.log().debug(NotificationManager.class, "Shedding potentially avoided for: %s", new java.util.Date(n.getStart()).toString());
                    }

                    if (!areasShedByTime.containsKey(nextStageStart))
                        areasShedByTime.put(nextStageStart, new ArrayList<Notification>());
                    areasShedByTime.get(nextStageStart).add(n);
                } else {

                    // A slot that did not match nationally is still reported, without a flag, when
                    // its supplier's override moves the next stage into the slot's stages.
                    StageResult revisedStageResult = getEskomOrOverride(stageResult, n);

                    if (n.getStages().contains(revisedStageResult.getNextStage())) {
                        if (!areasShedByTime.containsKey(nextStageStart))
                            areasShedByTime.put(nextStageStart, new ArrayList<Notification>());
                        areasShedByTime.get(nextStageStart).add(n);
                    }
                }
            }
        }

        showMessages(context, areasShedByTime);
    }

    /**
     * Posts one system notification per time key. The title joins the names of all slots at that
     * time with commas. The note is added right after each flagged name, e.g. "Home [Possibly
     * avoided due to supplier capacity],Work". The message shows the key formatted by
     * Formats.time.
     */
    private static void showMessages(Context context, Map<Long, List<Notification>> areasShedByTime) {
        App.log().debug(NotificationManager.class, "computed notifications: %s", areasShedByTime.size());

        for (Map.Entry<Long, List<Notification>> e : areasShedByTime.entrySet()) {

            String title = "";
            String message = "Scheduled Loadshedding at " + Formats.time(new java.util.Date(e.getKey()));

            boolean first = true;

            for (Notification n : e.getValue()) {

                title += (first == true ? "" : ",") + n.getName();

                if (n.getIsOverriddenStage() == true)
                    title = title + " [Possibly avoided due to supplier capacity]";

                first = false;
            }

            App.log().debug(NotificationManager.class, "show notifications: %s", title);
            // The notification id comes from the title and message, so a later call with the same
            // zones at the same time replaces the earlier notification rather than adding a second
            // one.
            showMessage(context, title, message);
        }
    }

    /**
     * Reached from the ACTION_NOTIFY reminder alarm. It returns without any notification while
     * offline. If the stage request fails, it falls back to the StageResult from
     * LoadSheddingApi.currentStage().
     */
    public static void checkNotifications(final Context context) {
        if (!App.isOnline()) return;

        LoadSheddingApi.instance().getStage(new Callback<StageWithSupplierOverridesResult>() {
            @Override
            public void onResult(final StageWithSupplierOverridesResult stageResult) {

                Ui.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {

                        checkNotifications(context, stageResult);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {

                Ui.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {

                        StageResult stage = LoadSheddingApi.instance().currentStage();
                        checkNotifications(context, stage);
                        App.log().error(this, error);
                    }
                });
            }
        });
    }

    /**
     * Tests every slot cached by recalculateNotifications against the current stage, or the next
     * stage for a slot the next stage reaches. A matched slot is included even when its supplier's
     * stage no longer covers it; it is flagged instead. An unmatched slot is included only when
     * the supplier-adjusted stages match. Grouping uses n.start after isMatchForNormalNotification
     * may have moved it to the next stage start.
     */
    public static void checkNotifications(Context context, StageResult stageResult) {

        long now = new Date().getTime();
        long notifyCutOff = DateUtils.fromNow(Calendar.MINUTE, 31).getTime();
        long nextStageStart = Long.MAX_VALUE;

        if (stageResult.getNextStageStartTime() != null && stageResult.getNextStageStartTime().getDate() != null)
            nextStageStart = stageResult.getNextStageStartTime().getDate().getTime();

        ArrayList<Notification> allNotifications = getNotification();

        App.log().debug(NotificationManager.class, "processing notifications: %s", allNotifications.size());
        Map<Long, List<Notification>> areasShedByTime = new TreeMap<Long, List<Notification>>();

        Stage stage = stageResult.getCurrentStage();

        for (Notification n : allNotifications) {

            // Only slots that start in the future and before the cut-off from
            // DateUtils.fromNow(Calendar.MINUTE, 31) are considered; anything already started is
            // skipped even if it is still running.
            if (now < n.start && n.start < notifyCutOff) {

                boolean isMatch = isMatchForNormalNotification(notifyCutOff, nextStageStart, stage, n, stageResult);

                if (isMatch) {

                    // The supplier-adjusted stages are tested with the same rule. That call can
                    // move n.start again, which then sets the group key.
                    StageResult revisedStageResult = getEskomOrOverride(stageResult, n);

                    Stage revisedStage = revisedStageResult.getCurrentStage();

                    boolean isOverrideMatch = isMatchForNormalNotification(notifyCutOff, nextStageStart, revisedStage, n, revisedStageResult);

                    if (!isOverrideMatch) {
                        n.setIsOverriddenStage(true);
                        App.log().debug(NotificationManager.class, "Shedding potentially avoided for: %s", new java.util.Date(n.getStart()).toString());
                    }

                    if (!areasShedByTime.containsKey(n.start))
                        areasShedByTime.put(n.start, new ArrayList<Notification>());
                    areasShedByTime.get(n.start).add(n);
                } else {

                    StageResult revisedStageResult = getEskomOrOverride(stageResult, n);
                    Stage revisedStage = revisedStageResult.getCurrentStage();

                    if (isMatchForNormalNotification(notifyCutOff, nextStageStart, revisedStage, n, revisedStageResult)) {
                        if (!areasShedByTime.containsKey(n.start))
                            areasShedByTime.put(n.start, new ArrayList<Notification>());
                        areasShedByTime.get(n.start).add(n);
                    }
                }
            }
        }
        showMessages(context, areasShedByTime);
    }

    /**
     * Returns true when the slot's stages contain the given stage. Otherwise it matches only when
     * the next stage begins before the slot ends, is one of the slot's stages, and begins no later
     * than the cut-off. In that case it rewrites the start of the passed Notification. For
     * example, a slot from 18:00 to 20:30 with stages {Four}, current stage Three, and next stage
     * Four at 18:05 and a cut-off of 18:11 matches, with its start set to 18:05.
     */
    private static boolean isMatchForNormalNotification(long notifyCutOff, long nextStageStart, Stage stage, Notification n, StageResult stageResult) {

        boolean isMatch = false;
        if (n.getStages().contains(stage)) {
            isMatch = true;
        } else {
            // The next stage starts before this slot ends and covers the zone:
            // move the notification start to the next stage start.
            if (nextStageStart < n.end
                    && n.getStages().contains(stageResult.getNextStage())
                    && notifyCutOff >= nextStageStart) {
                n.setStart(nextStageStart);
                isMatch = true;
            }
        }
        return isMatch;
    }

    /**
     * Returns a copy of stageResult adjusted for the slot's supplier and leaves the original
     * unchanged. An override whose span [start, end) contains the slot start replaces the current
     * stage. One whose span contains the next-stage start time replaces the next stage. Overrides
     * are applied in list order, so when several cover the same instant the last one wins. With no
     * overrides the copy equals the input.
     */
    public static StageResult getEskomOrOverride(StageResult stageResult, Notification n) {
        StageResult revised = new StageResult();
        revised.setCurrentStage(stageResult.getCurrentStage());
        revised.setNextStage(stageResult.getNextStage());
        revised.setNextStageStartTime(stageResult.getNextStageStartTime());

        ArrayList<SupplierStage> supplierOverrides = LoadSheddingApi.instance().getSupplierStagesByID(n.getSupplierId());

        for (SupplierStage override : supplierOverrides) {
            if ((override.getStartTime().getDate().getTime() <= n.getStart()) && (n.getStart() < override.getEndTime().getDate().getTime())) {
                App.log().debug(NotificationManager.class, "getEskomOrOverride: current stage override for zone: %s  @ %s - Old stage: %s  = New Stage: %s",
                        n.getZoneId(), override.getStartTime().getDate().toString(), stageResult.getCurrentStage().value(),
                        override.getStage());
                revised.setCurrentStage(Stage.fromInt(override.getStage()));
            }

            // Check the next stage.
            if (stageResult.getNextStageStartTime() != null && stageResult.getNextStageStartTime().getDate() != null) {
                if ((override.getStartTime().getDate().getTime() <= (stageResult.getNextStageStartTime().getDate().getTime()))
                        && (stageResult.getNextStageStartTime().getDate().getTime() < override.getEndTime().getDate().getTime())) {
                    App.log().debug(NotificationManager.class, "getEskomOrOverride: future stage override for zone: %s @ %s - Old stage: %s  = New Stage: %s", n.getZoneId(),
                            override.getStartTime().getDate().toString(), stageResult.getNextStage().value(), override.getStage());
                    revised.setNextStage(Stage.fromInt(override.getStage()));
                }
            }
        }
        return revised;
    }

    /**
     * Recalculates slots on a background thread, then reschedules the reminder alarms. This
     * happens when the recalculation had no errors or when force is true. Every ACTION_NOTIFY
     * alarm shares one intent and differs only by request code. Re-setting the same code replaces
     * that alarm. If errors occurred, a retry alarm is set as well.
     */
    public static void updateSchedules(final Context context, final boolean force, final boolean bypassCache) {

        Ui.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    App.log().debug(NotificationManager.class, "updateSchedules");
                    RecalcResponse recalc = recalculateNotifications(bypassCache);
                    ArrayList<Notification> notifications = recalc.notifications;

                    if (!recalc.hasErrors || force) {
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        Intent intent = new Intent();
                        intent.setAction(ACTION_NOTIFY);

                        int cancelIds = App.prefs().get(PREF_SCHEDULED_ALARMS, 0);

                        // Old alarms are cancelled only after a clean recalculation. On a forced
                        // run with errors, earlier alarms beyond the new count stay active.
                        if (!recalc.hasErrors) {
                            for (int i = 0; i < cancelIds; i++) {
                                PendingIntent pending = PendingIntent.getBroadcast(context, i, intent, 0);
                                alarmManager.cancel(pending);
                            }
                        }

                        // Slots from different zones that start at the same instant share a single
                        // alarm. The set is unordered, so request codes do not follow time order.
                        Set<Long> times = new HashSet<Long>();
                        for (Notification n : notifications) {
                            times.add(n.start);
                        }

                        int ids = 0;
                        for (Long time : times) {

                            PendingIntent pending = PendingIntent.getBroadcast(context, ids++, intent, 0);
                            // 30 × 60 × 1000 gives 1,800,000 ms, so a slot starting at 18:00:00
                            // gets an alarm at 17:30:00.
                            time = time - (REMINDER_MIN * 60 * 1000L);
                            App.log().debug(NotificationManager.class, "schedule: %s", new Date(time));
                            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pending);
                        }

                        // The new count sets the range of request codes the next run cancels.
                        App.prefs().set(PREF_SCHEDULED_ALARMS, ids);

                        if (recalc.hasErrors)
                            retryUpdateLater(context);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets a single alarm five minutes out with request code 0. A second call before it fires
     * replaces it rather than adding another.
     */
    private static void retryUpdateLater(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent();
        intent.setAction(ACTION_RETRY);

        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, DateUtils.fromNow(Calendar.MINUTE, 5).getTime(), pending);
    }

    /**
     * Builds the slot list for every notification-enabled saved zone and caches it under
     * KEY_NOTIFICATION, replacing the previous list. Saved zones that are equal as Zone keys are
     * merged into one entry with joined names. A zone whose fetch throws sets hasErrors and adds
     * nothing, so it is missing from the cache until a later run succeeds. A single entry that
     * throws is logged and skipped without setting hasErrors.
     */
    public static RecalcResponse recalculateNotifications(boolean bypassCache) throws Exception {
        App.log().debug(NotificationManager.class, "recalculateNotifications");

        HashMap<Zone, String> groupByZoneFlattenName = new HashMap<Zone, String>();

        for (SavedZone s : LoadSheddingApi.instance().getSavedZones()) {

            if (s.isNotificationsEnabled()) {

                Zone z = s.getZone();
                if (!groupByZoneFlattenName.containsKey(z)) {
                    groupByZoneFlattenName.put(z, s.getSavedZoneName());
                } else {
                    String name = groupByZoneFlattenName.get(z);

                    // Two saved zones "Home" and "Office" on the same Zone give one slot list
                    // named "Home, Office".
                    groupByZoneFlattenName.put(z, name + ", " + s.getSavedZoneName());
                }
            }
        }

        App.log().debug(NotificationManager.class, "recalculateNotifications groups: %s", groupByZoneFlattenName.size());

        RecalcResponse resp = new RecalcResponse();
        ArrayList<Notification> notifications = new ArrayList<Notification>();
        resp.notifications = notifications;

        for (Map.Entry<Zone, String> zoneEntry : groupByZoneFlattenName.entrySet()) {

            ScheduleResult scheduleSync = null;
            App.log().debug(NotificationManager.class, "recalculateNotifications getSchedule: %s", zoneEntry.getKey());

            try {

                // The second argument is the reverse of bypassCache, so a true bypassCache asks
                // the API not to use its cache.
                scheduleSync = LoadSheddingApi.instance().getScheduleSync(zoneEntry.getKey().getZoneId(), !bypassCache);

            } catch (Exception ex) {
                App.log().error(NotificationManager.class, ex, "failed to get schedule %s", zoneEntry.getKey());
                resp.hasErrors = true;
                continue;
            }

            for (ScheduleDay day : scheduleSync.getSchedule()) {

                for (ScheduleEntry entry : day.getEntries()) {

                    try {

                        // Only entries with both times present and a start later than this moment
                        // are kept. A slot already running is dropped.
                        if (entry.getStartTime() != null && entry.getStartTime().getDate() != null &&
                                entry.getEndTime() != null && entry.getEndTime().getDate() != null &&
                                entry.getStartTime().getDate().getTime() > System.currentTimeMillis()) {

                            Notification n = new Notification();

                            n.setName(zoneEntry.getValue());
                            n.setZoneId(zoneEntry.getKey().getZoneId());
                            n.setSupplierId(zoneEntry.getKey().getSupplierId());
                            n.setStart(entry.getStartTime().getDate().getTime());
                            n.setEnd(entry.getEndTime().getDate().getTime());

                            // Only the four stage flags are mapped. An entry with none set gets an
                            // empty set and never matches any stage.
                            HashSet<Stage> stages = new HashSet<Stage>();

                            if (entry.getStage1()) stages.add(Stage.One);
                            if (entry.getStage2()) stages.add(Stage.Two);
                            if (entry.getStage3()) stages.add(Stage.Three);
                            if (entry.getStage4()) stages.add(Stage.Four);

                            n.setStages(stages);

                            App.log().debug(NotificationManager.class, "recalculateNotifications notification: %s %s", n.getName(), new Date(n.getStart()));
                            notifications.add(n);
                        }

                    } catch (Throwable t) {
                        App.log().error(NotificationManager.class, t);
                    }
                }
            }
        }

        // No expiry on the cached notifications.
        Cms.instance().getServiceCache().add(KEY_NOTIFICATION, notifications, Cache.NO_EXPIRE);
        return resp;
    }

    /**
     * Posts a system notification under the tag "loadshedding". Tapping it opens MainActivity with
     * the title, message and posting time as extras under the push plugin's keys. The flags make
     * MainActivity start in a new task or clear the activities above an existing instance.
     */
    public static void showMessage(Context context, String title, String text) {

        android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MainActivity.class);
        Bundle b = new Bundle();
        b.putString(SimplePushPlugin.KEY_TITLE, title);
        b.putString(SimplePushPlugin.KEY_MESSAGE, text);
        b.putLong(SimplePushPlugin.KEY_TIMESTAMP, System.currentTimeMillis());
        intent.putExtras(b);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is the notification's own id, so each notification keeps its own pending
        // intent and opens with its own title and text.
        PendingIntent contentIntent = PendingIntent.getActivity(context, makeNotificationId(title, text), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        android.app.Notification notification = PushPluginManager.notificationBuilder(context, title, text, contentIntent).build();

        nm.notify("loadshedding", makeNotificationId(title, text), notification);
    }

    /**
     * Adler32 runs over the default-charset bytes of title followed by message. Its value fits in
     * 32 bits, and the cast to int can make it negative. Equal text always gives an equal id.
     */
    public static int makeNotificationId(String title, String message) {

        Adler32 checksum = new Adler32();
        checksum.update((title + message).getBytes());

        return (int) checksum.getValue();
    }

    /**
     * Returns the cached list, or a new empty list when nothing is cached, so callers can iterate
     * without a null check.
     */
    public static ArrayList<Notification> getNotification() {

        ArrayList<Notification> list = (ArrayList<Notification>) Cms.instance().getServiceCache().get(KEY_NOTIFICATION, App.listof(Notification.class));

        if (list == null) {
            list = new ArrayList<Notification>();
        }
        return list;
    }

    public static ArrayList<Notification> getRescheduledNotifications() {
        ArrayList<Notification> list = (ArrayList<Notification>) Cms.instance().getServiceCache().get(KEY_NOTIFICATION_RECALC, App.listof(Notification.class));
        if (list == null)
            list = new ArrayList<Notification>();
        return list;
    }

    /**
     * Groups zones like recalculateNotifications, but keeps slots starting strictly within three
     * hours before or after now, including slots already running. It caches them under
     * KEY_NOTIFICATION_PROVIDER. A zone that fails to fetch sets hasErrors and is skipped.
     */
    public static RecalcResponse getNotificationsDuringProviderOverride(boolean bypassCache) throws Exception {

        App.log().debug(NotificationManager.class, "getNotificationsDuringProviderOverride");

        HashMap<Zone, String> groupByZoneFlattenName = new HashMap<Zone, String>();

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

        App.log().debug(NotificationManager.class, "getNotificationsDuringProviderOverride groups: %s", groupByZoneFlattenName.size());

        RecalcResponse resp = new RecalcResponse();
        ArrayList<Notification> notifications = new ArrayList<Notification>();
        resp.notifications = notifications;

        for (Map.Entry<Zone, String> zoneEntry : groupByZoneFlattenName.entrySet()) {
            App.log().debug(NotificationManager.class, "getNotificationsDuringProviderOverride getSchedule: %s", zoneEntry.getKey());

            ScheduleResult scheduleResult = null;

            try {

                scheduleResult = LoadSheddingApi.instance().getScheduleSync(zoneEntry.getKey().getZoneId(), !bypassCache);

            } catch (Exception ex) {
                App.log().error(NotificationManager.class, ex, "failed to get schedule %s", zoneEntry.getKey());
                resp.hasErrors = true;
                continue;
            }

            // The window is worked out again for each zone. At 12:00 it keeps starts after 09:00
            // and before 15:00, so a slot starting exactly at 15:00 is left out.
            long notifyCutOffStart = DateUtils.add(new Date(), Calendar.HOUR, -3).getTime();
            long notifyCutOffEnd = DateUtils.add(new Date(), Calendar.HOUR, 3).getTime();


            for (ScheduleDay day : scheduleResult.getSchedule()) {
                for (ScheduleEntry entry : day.getEntries()) {

                    try {

                        if (entry.getStartTime() != null && entry.getStartTime().getDate() != null &&
                                entry.getEndTime() != null && entry.getEndTime().getDate() != null &&
                                entry.getStartTime().getDate().getTime() > notifyCutOffStart &&
                                entry.getStartTime().getDate().getTime() < notifyCutOffEnd) {

                            Notification n = new Notification();

                            n.setName(zoneEntry.getValue());
                            n.setZoneId(zoneEntry.getKey().getZoneId());
                            n.setSupplierId(zoneEntry.getKey().getSupplierId());
                            n.setStart(entry.getStartTime().getDate().getTime());
                            n.setEnd(entry.getEndTime().getDate().getTime());

                            HashSet<Stage> stages = new HashSet<Stage>();

                            if (entry.getStage1()) stages.add(Stage.One);
                            if (entry.getStage2()) stages.add(Stage.Two);
                            if (entry.getStage3()) stages.add(Stage.Three);
                            if (entry.getStage4()) stages.add(Stage.Four);

                            n.setStages(stages);

                            App.log().debug(NotificationManager.class, "getNotificationsDuringProviderOverride notification: %s %s", n.getName(), new Date(n.getStart()));
                            notifications.add(n);
                        }

                    } catch (Throwable t) {
                        App.log().error(NotificationManager.class, t);
                    }
                }
            }
        }
        Cms.instance().getServiceCache().add(KEY_NOTIFICATION_PROVIDER, notifications, Cache.NO_EXPIRE);
        return resp;
    }
}
