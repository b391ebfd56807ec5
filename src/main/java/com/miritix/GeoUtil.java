package com.miritix;

import com.miritix.app.App;

import java.io.IOException;

public class GeoUtil {

    /** Asks the reverse-geocoding service (string geocodeUrl) for the suburb at a point. */
    public static String geocodeSuburb(double lat, double lng) throws IOException {
        // The reply is trimmed, so a trailing newline or spaces never reach the caller.
        return HttpUtil.fetchUrl(App.res().getString(R.string.geocodeUrl), "lat", lat, "lng", lng).trim();
    }
}
