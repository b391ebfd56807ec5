/*
 * Tests of the home dashboard in MainActivity. Each test stores zones through LoadSheddingApi, or
 * writes the stored value straight into SqlCache, before it builds the activity. The expected
 * values are fetched from the stub server with get(), and the RecyclerView's row is compared with
 * them once loaded() finds the loading message gone. The last test swaps the server's data and
 * uses pause, resume and the refresh menu item to make the row reload.
 */
package com.lanviro.loadshedding;

import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.miritix.cache.SqlCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /** The dashboard shows each saved zone with today's outages that the server computes for it. */
    @Test
    public void savedZoneShowsTodaysOutages() throws Exception {
        saveZone(1, false);
        // The row's outages are expected to match the count from this same endpoint for today's
        // schedule.
        final int expected = get("LoadShedding.svc/zone/1/schedule/effective-with-potentials/today").get("ScheduledOutages").size();

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // The home list holds one row per saved zone.
        waitFor(() -> list.getChildCount() == 1 && loaded(list.getChildAt(0)));

        View row = list.getChildAt(0);
        assertEquals("Halfway House, Noordwyk, Vorna Valley", ((TextView) row.findViewById(R.id.locationName)).getText().toString());
        // The outages list has one child view for each scheduled outage.
        assertEquals(expected, ((ViewGroup) row.findViewById(R.id.outagesList)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyMessage).getVisibility());
    }

    /** A Cape Town zone off now under its supplier's own stage 1: that slot is shown as the current outage. */
    @Test
    public void supplierOverrideMarksTheZonesCurrentSlot() throws Exception {
        long now = System.currentTimeMillis();
        int zoneId = -1;
        // Looks among supplier 2's zones for one whose outage today covers now; the last match
        // wins, and zoneId stays -1 if no zone matches.
        for (JsonNode z : get("LoadShedding.svc/supplier/2/zones/1/20")) {
            for (JsonNode c : get("LoadShedding.svc/zone/" + z.get("ZoneId").asInt() + "/schedule/effective-with-potentials/today").get("ScheduledOutages")) {
                if (PushTest.time(c.get("StartTime")) <= now && now < PushTest.time(c.get("EndTime"))) {
                    zoneId = z.get("ZoneId").asInt();
                }
            }
        }
        saveZone(zoneId, false);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1 && loaded(list.getChildAt(0)));
        View row = list.getChildAt(0);
        assertEquals(ZonePowerIndicator.State.Shedding, ((ZonePowerIndicator) row.findViewById(R.id.image)).getState());
        ViewGroup outages = (ViewGroup) row.findViewById(R.id.outagesList);
        // Exactly one outage view may be activated, and it must read "(Stage 1)".
        int active = 0;
        for (int i = 0; i < outages.getChildCount(); i++) {
            if (outages.getChildAt(i).isActivated()) {
                active++;
                assertEquals("(Stage 1)", ((TextView) outages.getChildAt(i).findViewById(R.id.stage)).getText().toString());
            }
        }
        assertEquals(1, active);
    }

    /** Saved zones whose stored value no longer loads read as none: the home screen shows its empty message. */
    @Test
    public void unreadableSavedZonesShowTheEmptyMessage() throws Exception {
        // "{" cannot be read as JSON, so the saved zones stored under this key do not load.
        SqlCache.put(LoadSheddingApi.KEY_SAVEDZONES, "{", -1);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.emptyMessage) != null && activity.findViewById(R.id.emptyMessage).getVisibility() == View.VISIBLE);
    }

    static boolean loaded(View row) {
        TextView message = (TextView) row.findViewById(R.id.noOutagesMessage);
        // The row counts as loaded when the message is hidden or shows any text other than the
        // loading text; for example, a visible "no outages" text counts as loaded.
        return message.getVisibility() != View.VISIBLE || !"LOADING SCHEDULE...".equals(message.getText().toString());
    }

    /** After its supplier's own stage ends, the refreshed row drops the override button and reads not shedding. */
    @Test
    public void refreshedRowDropsAnEndedOverride() throws Exception {
        saveZone(8, false);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = (RecyclerView) home.get().findViewById(R.id.list);
        // Under the default data, zone 8 shows the supplier override button.
        waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.btn_provider_override_info).getVisibility() == View.VISIBLE);

        // The data now has no shedding, and pause and resume make the app fetch the stage again;
        // the wait ends once the stage holds no supplier overrides.
        useData("noshedding.json");
        home.pause().resume();
        waitFor(() -> LoadSheddingApi.instance().currentStage().getSupplierOverrides().isEmpty());
        Menu menu = shadowOf(home.get()).getOptionsMenu();
        // The refresh item is found by its title, and its action view is clicked because that view
        // handles the tap.
        for (int i = 0; i < menu.size(); i++) {
            if ("refresh".equals(String.valueOf(menu.getItem(i).getTitle()))) {
                menu.getItem(i).getActionView().performClick();
            }
        }
        waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.btn_provider_override_info).getVisibility() == View.GONE
                && ((ZonePowerIndicator) list.getChildAt(0).findViewById(R.id.image)).getState() == ZonePowerIndicator.State.NotShedding);
    }
}
