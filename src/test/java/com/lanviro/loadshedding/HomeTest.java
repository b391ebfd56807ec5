package com.lanviro.loadshedding;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class HomeTest extends AppTestBase {

    /** The dashboard shows each saved zone with today's outages that the server computes for it. */
    @Test
    public void savedZoneShowsTodaysOutages() throws Exception {
        saveZone(1, false);
        final int expected = get("LoadShedding.svc/zone/1/schedule/effective-with-potentials/today").get("ScheduledOutages").size();

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1 && loaded(list.getChildAt(0)));

        View row = list.getChildAt(0);
        assertEquals("Halfway House, Noordwyk, Vorna Valley", ((TextView) row.findViewById(R.id.locationName)).getText().toString());
        assertEquals(expected, ((ViewGroup) row.findViewById(R.id.outagesList)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyMessage).getVisibility());
    }

    static boolean loaded(View row) {
        TextView message = (TextView) row.findViewById(R.id.noOutagesMessage);
        return message.getVisibility() != View.VISIBLE || !"LOADING SCHEDULE...".equals(message.getText().toString());
    }
}
