/*
 * Starts MainActivity and checks the home screen's stage title and the sidebar's labels in order.
 * It then checks the location flow. A GPS fix is fed into Robolectric's LocationManager before the
 * activity is built, and the activity's stored location must become Sea Point. The fix check runs
 * twice: once with the default Geocoder, and once with a Geocoder shadow whose address carries a
 * locality but no sub-locality.
 */
package com.lanviro.loadshedding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /** Start-up, the sidebar shell and the home screen's stage, from the config and the server. */
    @Test
    public void startsOnHomeWithTheSidebarAndTheServersStage() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        waitFor(() -> activity.findViewById(R.id.currentStage).getVisibility() == View.VISIBLE);

        TextView title = (TextView) activity.findViewById(R.id.currentStage).findViewById(R.id.title);
        assertEquals("STAGE 2", title.getText().toString());

        ListView sidebar = (ListView) activity.findViewById(com.miritix.ui.R.id.sidebar).findViewById(R.id.list);
        StringBuilder items = new StringBuilder();
        // Each label is followed by a bar, so the expected string ends in one too. Rows come from
        // the adapter's getView, so every item is read whether or not it is laid out.
        for (int i = 0; i < sidebar.getAdapter().getCount(); i++) {
            items.append(((TextView) sidebar.getAdapter().getView(i, null, sidebar).findViewById(R.id.text)).getText()).append('|');
        }
        assertEquals("Home|Find a zone|News|News on the stages|Favourites|Settings|Feedback|", items.toString());
    }

    /** Once connected, the shell stores the suburb at the device's last fix; with no geocoder result it asks the geocoding service. */
    @Test
    public void storesTheSuburbAtTheDevicesLocation() throws Exception {
        storesTheSuburbAtAFix();
    }

    /** A geocoder result with no sub-locality: the geocoding service is asked as well. */
    @Test
    @Config(shadows = GeocoderWithoutSubLocality.class)
    public void geocoderResultWithoutASuburbFallsBackToTheService() throws Exception {
        storesTheSuburbAtAFix();
    }

    @Implements(Geocoder.class)
    public static class GeocoderWithoutSubLocality {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality("Cape Town");
            return Collections.singletonList(address);
        }
    }

    /**
     * The GPS provider is enabled before the fix is simulated. The fix carries the current time
     * and exists before the activity is built, so it is there from the start.
     */
    static void storesTheSuburbAtAFix() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.92);
        fix.setLongitude(18.39);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        // getLocation stays empty until a suburb is stored. The wait ends on any value, and the
        // assertion then pins it to Sea Point.
        waitFor(() -> !activity.getLocation().isEmpty());
        assertEquals("Sea Point", activity.getLocation());
    }
}
