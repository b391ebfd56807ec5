/*
 * Tests of the load-shedding reminders: the alarms scheduled for them, the notification raised
 * when an alarm fires, and the dialog that a tapped notification opens. Two static helpers read
 * Robolectric's shadows. alarms filters the scheduled alarms by the action of their saved intent,
 * and notificationTexts renders each posted notification as its title, a colon and its text;
 * PushTest reuses both. The app's own NotificationManager shares its name with Android's, so in
 * this file the platform class is written with its full package name.
 */
package com.lanviro.loadshedding;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.miritix.cms.Cms;
import com.miritix.services.DateUTC;
import com.miritix.services.Stage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTestBase {

    /**
     * Returns the scheduled alarms whose PendingIntent holds an intent with this action, in the
     * shadow's order; all other alarms are dropped.
     */
    static List<ShadowAlarmManager.ScheduledAlarm> alarms(String action) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).getScheduledAlarms().stream()
                .filter(a -> action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .collect(Collectors.toList());
    }

    static List<String> notificationTexts() {
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Title and text are joined by a colon and a space; a missing title extra becomes the
            // text null in the string.
            texts.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    /** Saving a zone with notifications schedules one reminder 30 minutes before each slot still to come. */
    @Test
    public void savingANotifyingZoneSetsAReminderBeforeEachComingSlot() throws Exception {
        // Expected trigger times are rebuilt from zone 5's schedule as each future slot start
        // minus 30 minutes, e.g. a 14:00 start expects an alarm at 13:30.
        Set<Long> expected = new HashSet<>();
        for (JsonNode day : get("LoadShedding.svc/zone/5/schedule").get("Schedule")) {
            for (JsonNode entry : day.get("Entries")) {
                DateUTC start = new DateUTC();
                start.setISO8601(entry.get("StartTime").get("ISO8601").asText());
                // Slots that have already started are skipped; the set also merges slots that
                // share a start time.
                if (start.getDate().getTime() > System.currentTimeMillis()) {
                    expected.add(start.getDate().getTime() - 30 * 60 * 1000L);
                }
            }
        }
        // Saves zone 5 with notifications turned on.
        saveZone(5, true);
        // Waits on the count first, then compares exact times, so a missing, extra or shifted
        // alarm fails.
        waitFor(() -> alarms("com.lanviro.loadshedding.notifications.ACTION_NOTIFY").size() == expected.size());
        Set<Long> times = alarms("com.lanviro.loadshedding.notifications.ACTION_NOTIFY").stream().map(a -> a.triggerAtTime).collect(Collectors.toSet());
        assertEquals(expected, times);
    }

    /** The reminder alarm: a slot starting within half an hour at the current stage is announced. */
    @Test
    public void reminderAnnouncesASlotAboutToStartAtTheCurrentStage() throws Exception {
        // The app's own reminder record, not Android's NotificationManager.
        NotificationManager.Notification soon = new NotificationManager.Notification();
        soon.setName("Home");
        soon.setZoneId(1);
        soon.setSupplierId(1);
        // Starts in 10 minutes and lasts 2 hours, so it falls inside the half-hour window.
        soon.setStart(System.currentTimeMillis() + 10 * 60 * 1000L);
        soon.setEnd(soon.getStart() + 2 * 3600 * 1000L);
        // Shed at stages 2, 3 and 4; the test expects the current stage to be one of them.
        soon.setStages(new HashSet<>(Arrays.asList(Stage.Two, Stage.Three, Stage.Four)));
        // Placed directly in the service cache under the reminders' key, so the fired alarm finds
        // this single reminder.
        Cms.instance().getServiceCache().add("loadshedding.notifications", new ArrayList<>(Arrays.asList(soon)), -1L);

        // Broadcasts the same action the scheduled alarms carry, as if one had fired.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lanviro.loadshedding.notifications.ACTION_NOTIFY"));
        waitFor(() -> !notificationTexts().isEmpty());
        String text = notificationTexts().get(0);
        assertTrue(text, text.contains("Home") && text.contains("Scheduled Loadshedding at"));
    }

    /** Of two reminders shown, the older one's tap opens MainActivity's dialog with its own title and text. */
    @Test
    public void olderReminderOpensWithItsOwnText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two messages with different titles and texts, so makeNotificationId gives each one its
        // own id.
        NotificationManager.showMessage(context, "Melville flat", "Scheduled Loadshedding at 09:00");
        NotificationManager.showMessage(context, "Sandton office", "Scheduled Loadshedding at 11:00");
        android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the first message by the tag loadshedding and the id built from its title and
        // text.
        Notification older = shadowOf(nm).getNotification("loadshedding", NotificationManager.makeNotificationId("Melville flat", "Scheduled Loadshedding at 09:00"));

        // The main activity is set up first, so the tap's intent is delivered through newIntent,
        // as it is to a running activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Sending the content intent records the activity start in Robolectric; the next line
        // hands that intent to the activity by hand.
        older.contentIntent.send();
        main.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Melville flat", dialog.getTitleView().getText().toString());
        // startsWith allows further text after the message.
        assertTrue(dialog.getContentView().getText().toString().startsWith("Scheduled Loadshedding at 09:00"));
    }
}
