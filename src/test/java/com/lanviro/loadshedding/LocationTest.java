/*
 * Tests of LocationActivity, each opened with an intent from open() that carries the zone fetched
 * from the stub server. The tests check the day-by-day schedule, saving and deleting the zone
 * through its MaterialDialog while the stub's push devices follow the change, and the current slot
 * of a zone whose supplier id is above 127. The expected values come from the stub's own schedule
 * answers, fetched with get().
 */
package com.lanviro.loadshedding;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.miritix.services.StageWithSupplierOverridesResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LocationTest extends AppTestBase {

    /**
     * The zone is packed through LocationActivity.Builder, the same way the app hands a zone over.
     */
    static Intent open(int zoneId) throws Exception {
        return new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
                .putExtras(new LocationActivity.Builder().zone(zone(zoneId)).bundle());
    }

    /** The zone's schedule: a header and one entry per two-hour slot for each day the server gives. */
    @Test
    public void showsTheZonesScheduleDayByDay() throws Exception {
        final LocationActivity activity = Robolectric.buildActivity(LocationActivity.class,
                open(3)).create().start().resume().visible().get();
        final LinearLayout schedule = (LinearLayout) activity.findViewById(R.id.scheduleList);
        // Each day takes 13 children, a header and twelve two-hour slots (24 / 2); for example,
        // three days give 39 children.
        int days = get("LoadShedding.svc/zone/3/schedule").get("Schedule").size();
        waitFor(() -> schedule.getChildCount() == days * 13);

        assertEquals("Zone 3 (Polokwane)", ((TextView) activity.findViewById(R.id.zoneName)).getText().toString());
        assertEquals("Eskom", ((TextView) activity.findViewById(R.id.supplier)).getText().toString());
        // Child 0 is the first day's header, so child 1 is that day's first slot.
        ScheduleEntryView first = (ScheduleEntryView) schedule.getChildAt(1);
        assertEquals("00:00 - 02:00", ((TextView) first.findViewById(R.id.time)).getText().toString());
    }

    /** Save the zone under a name, then delete it, through the edit dialog; each change syncs the push topics. */
    @Test
    public void savesThenDeletesTheZone() throws Exception {
        final LocationActivity activity = Robolectric.buildActivity(LocationActivity.class,
                open(3)).create().start().resume().visible().get();
        final Button save = (Button) activity.findViewById(R.id.saveZone);
        save.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.locationName)).setText("holiday house");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The button's text changes once the zone is saved.
        waitFor(() -> save.getText().toString().equals("Edit saved zone"));

        Iterator<SavedZone> saved = LoadSheddingApi.instance().getSavedZones().iterator();
        SavedZone zone = saved.next();
        // The name typed as "holiday house" is stored with each word capitalised.
        assertEquals("Holiday House", zone.getSavedZoneName());
        assertFalse(saved.hasNext());
        // pushDevices holds each registered device's JSON, and the topic GridWatch-3 comes from
        // zone 3.
        waitFor(() -> server.pushDevices.values().stream().anyMatch(d -> d.get("topics").toString().contains("GridWatch-3")));

        save.performClick();
        // The edit dialog is new; the save dialog stays the latest one until the edit dialog
        // shows.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        // The neutral button deletes the zone, and the button's text returns to "Save zone".
        waitFor(() -> save.getText().toString().equals("Save zone"));
        assertFalse(LoadSheddingApi.instance().getSavedZones().iterator().hasNext());
        waitFor(() -> server.pushDevices.values().stream().noneMatch(d -> d.get("topics").toString().contains("GridWatch-3")));
    }

    /** A zone of supplier 200 (an id above 127), on its supplier's own stage, shows its current slot in progress. */
    @Test
    public void ownStageOfASupplierAbove127ShedsItsCurrentSlot() throws Exception {
        useData("supplier200.json");
        AtomicReference<StageWithSupplierOverridesResult> stage = new AtomicReference<>();
        // The stage, with the supplier's own overrides, is loaded before the screen opens.
        LoadSheddingApi.instance().getStage(into(stage));
        waitFor(() -> stage.get() != null);
        long now = System.currentTimeMillis();
        int zoneId = 0;
        // Looks through zones 201 to 204 for a slot in progress in the first day of the schedule
        // that is off at stage 1 and on at stage 2; the last match wins, and zoneId stays 0 if
        // none matches.
        for (int id = 201; id <= 204; id++) {
            for (JsonNode e : get("LoadShedding.svc/zone/" + id + "/schedule").get("Schedule").get(0).get("Entries")) {
                if (PushTest.time(e.get("StartTime")) <= now && now < PushTest.time(e.get("EndTime"))
                        && !e.get("Stage1").asBoolean() && e.get("Stage2").asBoolean()) {
                    zoneId = id;
                }
            }
        }
        final LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, open(zoneId)).setup().get();
        final LinearLayout schedule = (LinearLayout) activity.findViewById(R.id.scheduleList);
        // Any activated schedule entry marks the slot that is in progress.
        waitFor(() -> {
            for (int i = 0; i < schedule.getChildCount(); i++) {
                if (schedule.getChildAt(i) instanceof ScheduleEntryView && schedule.getChildAt(i).isActivated()) {
                    return true;
                }
            }
            return false;
        });
    }
}
