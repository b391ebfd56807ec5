/*
 * Drives the suburb search, the supplier list and the zone filter screens through Robolectric
 * against the test server. Typing a query fires the search action, and the tests then read row
 * texts out of the fragments' RecyclerViews, tap rows and inspect the Intent that was started. The
 * static helpers find a fragment of a given class in SearchActivity's support fragment manager
 * once it has a view, and then its R.id.list RecyclerView, so a test can poll until the list
 * exists. Several tests set server.down around a request to reach error states, and they compare
 * paths recorded in server.requests, which carry the page number and the page size.
 */
package com.lanviro.loadshedding;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.miritix.app.App;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.services.Zone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

    /**
     * Reads the TextView with the given id in the row'th attached child of the list. row indexes
     * laid-out children, not adapter positions, so it only reaches rows that are currently on
     * screen.
     */
    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Find a zone, Suburbs tab: a typed search lists the matching zones; a tap opens the zone. */
    @Test
    public void suburbSearchListsMatchingZonesAndOpensOne() throws Exception {
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).create().start().resume().visible().get();
        waitFor(() -> activity.findViewById(R.id.searchText) != null);
        type(activity, "sea point");

        final RecyclerView list = fragmentList(activity, SuburbSearchFragment.class);
        // The last laid-out row is checked because the Zone 8 match is expected at the end of the
        // list. The wait also covers results that arrive after the typed search returns.
        waitFor(() -> list.getChildCount() > 0 && text(list, list.getChildCount() - 1, R.id.zoneName).contains("Zone 8"));
        assertEquals("WC", text(list, list.getChildCount() - 1, R.id.province));
        list.getChildAt(list.getChildCount() - 1).performClick();

        // The tap starts LocationActivity with the chosen zone serialized into the ZONE extra.
        // Deserializing it through App recovers the zone, so its id can be compared.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), started.getComponent().getClassName());
        Zone zone = App.deserialize(started.getStringExtra(LocationActivity.Builder.ZONE), Zone.class);
        assertEquals(Integer.valueOf(8), zone.getZoneId());
    }

    /** With a stored location the list opens on the suggested locations; a search after them asks for its second page next. */
    @Test
    public void searchAfterTheSuggestedLocationsAsksForItsSecondPage() throws Exception {
        // PREF_LOCATION is stored before the activity is built, so the suburb list opens with a
        // SUGGESTED LOCATIONS header row above the suggested results.
        App.prefs().set(SearchActivity.PREF_LOCATION, "Sea Point");
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).create().start().resume().visible().get();
        waitFor(() -> fragmentList(activity, SuburbSearchFragment.class) != null);
        final RecyclerView list = fragmentList(activity, SuburbSearchFragment.class);
        waitFor(() -> list.getChildCount() > 1);
        assertEquals("SUGGESTED LOCATIONS", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());

        type(activity, "Cape Town");
        // Four adapter items appear after the typed search. Scrolling 1000 pixels then reaches the
        // end of the list, which should request the next page.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.scrollBy(0, 1000);
        // Paths have the form search/<query>/<page>/<pageSize>, with the space encoded as %20.
        // Page 2 must be requested and page 3 must not, so one scroll to the end loads exactly one
        // further page.
        waitFor(() -> server.requests.contains("/LoadShedding.svc/search/Cape%20Town/2/20"));
        assertFalse(server.requests.contains("/LoadShedding.svc/search/Cape%20Town/3/20"));
    }

    /** Find a zone, Schedules tab: the suppliers, and a supplier's zones, unfiltered at first. */
    @Test
    public void suppliersThenTheSuppliersZones() throws Exception {
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).create().start().resume().visible().get();
        waitFor(() -> fragmentList(activity, ProviderFragment.class) != null);
        final RecyclerView suppliers = fragmentList(activity, ProviderFragment.class);
        // Three supplier rows are expected. Row 1 is tapped, and the Intent it starts is fed to
        // buildActivity so that ZoneFilterActivity is created from the same extras.
        waitFor(() -> suppliers.getChildCount() == 3);
        assertEquals("City of Cape Town", text(suppliers, 1, R.id.zoneName));
        suppliers.getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        final ZoneFilterActivity zones = Robolectric.buildActivity(ZoneFilterActivity.class, started).create().start().resume().visible().get();
        final RecyclerView list = (RecyclerView) zones.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 4);
        // The zone name keeps a trailing space, exactly as the row displays it.
        assertEquals("Zone 7 ", text(list, 0, R.id.zoneName));
        assertEquals("Southern Suburbs", text(list, 0, R.id.area));
    }

    /** The activity's fragment of the type, once it has its view. */
    static <T extends Fragment> T fragment(SearchActivity activity, Class<T> type) {
        // Returns the first fragment of the type that already has a view, or null. A matching
        // fragment with no view yet is skipped, so callers can poll until it is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    static RecyclerView fragmentList(SearchActivity activity, Class<? extends Fragment> type) {
        Fragment f = fragment(activity, type);
        // A null fragment yields a null list instead of throwing, so fragmentList can be used
        // inside a waitFor condition.
        return f == null ? null : (RecyclerView) f.getView().findViewById(R.id.list);
    }

    static SuburbSearchFragment suburbs(SearchActivity activity) {
        return fragment(activity, SuburbSearchFragment.class);
    }

    /**
     * Sets the text, then fires IME_ACTION_SEARCH on the field, as the keyboard's search key does.
     * It works for any activity with an R.id.searchText EditText, including ZoneFilterActivity.
     */
    static void type(android.app.Activity activity, String text) {
        EditText search = (EditText) activity.findViewById(R.id.searchText);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** After a suggested search that finds nothing, a typed search is not headed as suggested; after one that fails, a typed search that finds nothing says so. */
    @Test
    public void typedSearchAfterAnEmptyOrFailedSuggestedSearch() throws Exception {
        App.prefs().set(SearchActivity.PREF_LOCATION, "Observatory");
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The suggested search for Observatory counts as settled once its page-1 request is seen
        // and the feedback view is Hidden. The typed Sea Point search then has to show its result
        // alone.
        waitFor(() -> suburbs(activity) != null && server.requests.contains("/LoadShedding.svc/search/Observatory/1/20")
                && suburbs(activity).getFeedbackState() == AsyncFeedbackView.FeedbackState.Hidden);
        type(activity, "Sea Point");
        final RecyclerView list = fragmentList(activity, SuburbSearchFragment.class);
        waitFor(() -> list.getChildCount() > 0 && text(list, list.getChildCount() - 1, R.id.zoneName).contains("Zone 8"));
        // Exactly one child means no SUGGESTED LOCATIONS header row was left above the single
        // result.
        assertEquals(1, list.getChildCount());

        // The second activity is built while the server is down, so its suggested search for Camps
        // Bay ends in Error. The server comes back before typing, so a search that finds nothing
        // must move the feedback to Empty.
        server.down = true;
        App.prefs().set(SearchActivity.PREF_LOCATION, "Camps Bay");
        final SearchActivity second = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> suburbs(second) != null && suburbs(second).getFeedbackState() == AsyncFeedbackView.FeedbackState.Error);
        server.down = false;
        type(second, "nowhere-town");
        waitFor(() -> suburbs(second).getFeedbackState() == AsyncFeedbackView.FeedbackState.Empty);
    }

    /** A supplier's zones: after a further page fails, the next filter lists only its own zones. */
    @Test
    public void filterAfterAFailedPageListsOnlyItsZones() throws Exception {
        // The dataset is switched before the screen is built for supplier 3. The first page fills
        // 20 adapter items, the page size used in the request paths.
        useData("citypower30.json");
        final ZoneFilterActivity zones = Robolectric.buildActivity(ZoneFilterActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZoneFilterActivity.class)
                .putExtras(new ZoneFilterActivity.Builder().supplierId("3").bundle())).setup().get();
        final RecyclerView list = (RecyclerView) zones.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // With the server down, scrolling to the end asks for page 2, the path ending /2/20. That
        // request fails and shows the toast.
        server.down = true;
        list.scrollBy(0, 10000);
        waitFor(() -> server.requests.stream().anyMatch(r -> r.endsWith("/2/20")));
        waitFor(() -> "failed to load zones".equals(ShadowToast.getTextOfLatestToast()));
        server.down = false;
        // With the server back, typing park sends a /zones/park/ request. The sleep and the extra
        // wait let late work finish before counting, so the 4 items must be the filter's own
        // results alone.
        type(zones, "park");
        waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("/zones/park/")));
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
