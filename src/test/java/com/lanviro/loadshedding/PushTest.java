/*
 * Tests of push handling. A simulated GCM receive intent is handed straight to the push intent
 * service, and the notifications and alarms that follow are checked with NotificationTest's
 * helpers. Expected alarm times are worked out from the server's JSON answers, each 30 minutes
 * before a start time. push handles a message synchronously, and time turns a DateUTC JSON object
 * into epoch milliseconds.
 */
package com.lanviro.loadshedding;

import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.miritix.push.PushGcmIntentService;
import com.miritix.push.PushManager;
import com.miritix.services.DateUTC;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PushTest extends AppTestBase {

    /**
     * Creates the intent service and calls handleIntent directly, so the push is fully handled
     * before push returns.
     */
    static void push(String type, String title, String text) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", type).putExtra("title", title).putExtra("text", text);
        Robolectric.buildIntentService(PushGcmIntentService.class, message).create().handleIntent();
    }

    /**
     * Takes an object with an ISO8601 field, the form the service's date values have.
     */
    static long time(JsonNode dateUtc) {
        DateUTC d = new DateUTC();
        d.setISO8601(dateUtc.get("ISO8601").asText());
        return d.getDate().getTime();
    }

    /** Registration and sync: the device's token and topics reach the push service. */
    @Test
    public void syncSendsTheTokenAndTheConfiguredTopics() throws Exception {
        PushManager.sync();
        // Sync runs asynchronously; the test server stores each registered device's JSON.
        waitFor(() -> !server.pushDevices.isEmpty());
        JsonNode device = server.pushDevices.values().iterator().next();
        assertTrue(device.get("token").asText().length() > 0);
        // The topics are checked as JSON text, so the topic may sit anywhere in the list.
        assertTrue(device.get("topics").toString().contains("GridWatch-all"));
    }

    /** A stage-change push shows its text and sets a reminder 30 minutes before the next stage, for a zone that it sheds. */
    @Test
    public void stageChangePushNotifiesAndSetsTheStageChangeReminder() throws Exception {
        JsonNode stage = get("LoadShedding.svc/stage-with-supplier-overrides");
        long nextStart = time(stage.get("NextStageStartTime"));
        // A zone of 0 means none found yet. Zones 1 to 6 are scanned, and scanning stops at the
        // first zone with a match.
        int zone = 0;
        for (int id = 1; id <= 6 && zone == 0; id++) {
            for (JsonNode day : get("LoadShedding.svc/zone/" + id + "/schedule").get("Schedule")) {
                for (JsonNode e : day.get("Entries")) {
                    // A slot matches when the next stage's start lies strictly inside it and the
                    // slot's flag for that stage is true, e.g. Stage3 when the next stage is 3.
                    if (time(e.get("StartTime")) < nextStart && nextStart < time(e.get("EndTime")) && e.get("Stage" + stage.get("NextStage").asInt()).asBoolean()) {
                        zone = id;
                    }
                }
            }
        }
        // Saving that zone with notifications makes the coming stage change matter to it.
        saveZone(zone, true);

        push("loadshedding", "Stage 3", "Stage 3 from tomorrow morning");
        waitFor(() -> !NotificationTest.notificationTexts().isEmpty());
        // The shown notification uses the push's own title and text.
        assertEquals("Stage 3: Stage 3 from tomorrow morning", NotificationTest.notificationTexts().get(0));
        waitFor(() -> NotificationTest.alarms("com.lanviro.loadshedding.notifications.ACTION_NOTIFY_STAGE_CHANGE").size() == 1);
        // The reminder fires 30 minutes before the next stage begins.
        assertEquals(nextStart - 30 * 60 * 1000L, NotificationTest.alarms("com.lanviro.loadshedding.notifications.ACTION_NOTIFY_STAGE_CHANGE").get(0).triggerAtTime);
    }

    /** A provider-override push sets a reminder 30 minutes before each coming override. */
    @Test
    public void providerOverridePushSetsAReminderBeforeEachComingOverride() throws Exception {
        Set<Long> expected = new HashSet<>();
        for (JsonNode o : get("LoadShedding.svc/supplier/stage")) {
            if (time(o.get("StartTime")) > System.currentTimeMillis()) {
                expected.add(time(o.get("StartTime")) - 30 * 60 * 1000L);
            }
        }
        // More than one coming override is needed, so that several alarms are checked and not just
        // one.
        assertTrue(expected.size() > 1);
        // Title and text are empty; this push type only makes the app reschedule the override
        // reminders.
        push("provideroverride", "", "");
        // Waits for an exact set match, so any missing or extra override alarm keeps the wait
        // going.
        waitFor(() -> NotificationTest.alarms("com.lanviro.loadshedding.notifications.ACTION_NOTIFY_PROVIDER_OVERRIDE").stream()
                .map(a -> a.triggerAtTime).collect(Collectors.toSet()).equals(expected));
    }

    /** A news push is shown while news alerts are on, and not after they are turned off. */
    @Test
    public void newsPushFollowsTheNewsAlertsSetting() throws Exception {
        push("article", "", "New article");
        waitFor(() -> !NotificationTest.notificationTexts().isEmpty());
        // A push with an empty title is shown under the title Load Shedding.
        assertEquals("Load Shedding: New article", NotificationTest.notificationTexts().get(0));

        // Turns news alerts off before the second push.
        GridWatchSubscriptions.showNewsNotifications(false);
        push("article", "", "Another article");
        // push handles the message before it returns, so the count is read without waiting.
        List<String> texts = NotificationTest.notificationTexts();
        assertEquals(1, texts.size());
    }
}
