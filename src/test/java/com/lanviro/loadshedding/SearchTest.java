package com.lanviro.loadshedding;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.miritix.app.App;
import com.miritix.services.Zone;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Find a zone, Suburbs tab: a typed search lists the matching zones; a tap opens the zone. */
    @Test
    public void suburbSearchListsMatchingZonesAndOpensOne() throws Exception {
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).create().start().resume().visible().get();
        waitFor(() -> activity.findViewById(R.id.searchText) != null);
        EditText search = (EditText) activity.findViewById(R.id.searchText);
        search.setText("sea point");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        final RecyclerView list = fragmentList(activity, SuburbSearchFragment.class);
        waitFor(() -> list.getChildCount() > 0 && text(list, list.getChildCount() - 1, R.id.zoneName).contains("Zone 8"));
        assertEquals("WC", text(list, list.getChildCount() - 1, R.id.province));
        list.getChildAt(list.getChildCount() - 1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), started.getComponent().getClassName());
        Zone zone = App.deserialize(started.getStringExtra(LocationActivity.Builder.ZONE), Zone.class);
        assertEquals(Integer.valueOf(8), zone.getZoneId());
    }

    /** With a stored location the list opens on the suggested locations; a search after them asks for its second page next. */
    @Test
    public void searchAfterTheSuggestedLocationsAsksForItsSecondPage() throws Exception {
        App.prefs().set(SearchActivity.PREF_LOCATION, "Sea Point");
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).create().start().resume().visible().get();
        waitFor(() -> fragmentList(activity, SuburbSearchFragment.class) != null);
        final RecyclerView list = fragmentList(activity, SuburbSearchFragment.class);
        waitFor(() -> list.getChildCount() > 1);
        assertEquals("SUGGESTED LOCATIONS", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());

        EditText search = (EditText) activity.findViewById(R.id.searchText);
        search.setText("Cape Town");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.scrollBy(0, 1000);
        waitFor(() -> server.requests.contains("/LoadShedding.svc/search/Cape%20Town/2/20"));
        assertFalse(server.requests.contains("/LoadShedding.svc/search/Cape%20Town/3/20"));
    }

    /** Find a zone, Schedules tab: the suppliers, and a supplier's zones, unfiltered at first. */
    @Test
    public void suppliersThenTheSuppliersZones() throws Exception {
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).create().start().resume().visible().get();
        waitFor(() -> fragmentList(activity, ProviderFragment.class) != null);
        final RecyclerView suppliers = fragmentList(activity, ProviderFragment.class);
        waitFor(() -> suppliers.getChildCount() == 3);
        assertEquals("City of Cape Town", text(suppliers, 1, R.id.zoneName));
        suppliers.getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        final ZoneFilterActivity zones = Robolectric.buildActivity(ZoneFilterActivity.class, started).create().start().resume().visible().get();
        final RecyclerView list = (RecyclerView) zones.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("Zone 7 ", text(list, 0, R.id.zoneName));
        assertEquals("Southern Suburbs", text(list, 0, R.id.area));
    }

    static RecyclerView fragmentList(SearchActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.list);
            }
        }
        return null;
    }
}
