/*
 * Runs the main sidebar screen: sidebar items and routes come from LoadSheddingApp.config(), and
 * the first routable item that has a route sets the start screen. When the flashlight is supported
 * it adds a torch toggle to the action bar. Push notification data carried by the launching intent
 * or a later one is shown in a dialog. A GoogleApiClient is connected in onStart and disconnected
 * in onStop; each connection starts a background lookup of the last known location, and the
 * resulting suburb name is saved in preferences under SearchActivity.PREF_LOCATION.
 */
package com.lanviro.loadshedding;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import app.StringUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miritix.GeoUtil;
import com.miritix.Ui;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.push.PushPluginManager.SimplePushPlugin;
import com.miritix.ui.Sidebar;
import com.miritix.ui.SidebarActivity;
import com.miritix.ui.nav.Route;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends SidebarActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final String ANALYTICS_CAT_SETTINGS = "Settings";
    public static final String ANALYTICS_CAT_LOCATION = "Locations";
    public static final String ANALYTICS_CAT_SEARCH = "Search";
    public static final String ANALYTICS_CAT_HOME = "Home";

    private FlashLight flashLight;
    private MenuItem flashLightMenu;

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionbarIcon(R.drawable.actionbar_logo);
        super.onCreate(savedInstanceState);

        buildGoogleApiClient();

        // The anonymous subclass keeps the action bar icon in step with the torch state;
        // flashLightMenu is null until the options menu is built, and stays null when the torch is
        // unsupported, hence the check.
        flashLight = new FlashLight(this) {
            @Override
            public void toggleButtonImage() {
                App.log().debug(this, "toggleButtonImage");
                if (flashLightMenu != null)
                    flashLightMenu.setIcon(isFlashOn() ? R.drawable.ic_torch_on : R.drawable.ic_torch_off);

                super.toggleButtonImage();
            }
        };
        addLifecycleListener(flashLight);

        // Extras on the launching intent are checked here; intents delivered to an instance that
        // is already running go through onNewIntent instead.
        if (getIntent().getExtras() != null) {
            handleNotificationMessage(getIntent().getExtras());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The torch item is added only when the flashlight is supported; it starts with the off
        // icon and is always shown in the action bar.
        if (flashLight.isSupported()) {
            flashLightMenu = menu.add("torch");
            MenuItemCompat.setShowAsAction(flashLightMenu, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            flashLightMenu.setIcon(R.drawable.ic_torch_off);
            flashLightMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    flashLight.toggle();
                    App.log().debug(this, "menu click");
                    // Returning false leaves the click unconsumed, so normal menu handling still
                    // runs after the toggle.
                    return false;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public ArrayList<Sidebar.Item> getSidebarItems() {
        return LoadSheddingApp.config().getSidebar().getItems();
    }

    @Override
    public List<Route> getRoutes() {
        return LoadSheddingApp.config().getRoutes().getRoutes();
    }

    @Override
    public String getInitialRoute() {
        // Takes the first RoutableItem whose route is non-empty and skips other item types; for
        // example, items [divider, routable with empty route, routable schedule] give schedule.
        // With no match the empty string is returned.
        for(Sidebar.Item item: getSidebarItems()) {
            if(!(item instanceof Sidebar.RoutableItem)) continue;
            Sidebar.RoutableItem ri = (Sidebar.RoutableItem) item;
            if(!StringUtils.isEmpty(ri.getRoute())) {
                return ri.getRoute();
            }
        }
        return "";
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here leads to onConnected, so the location lookup runs each time the activity
        // starts; the disconnect in onStop pairs with this call.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Geocoder and the fused location call are only used from Gingerbread upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // The fused location and Geocoder calls can block, so they run off the UI thread, and
            // setLocation then writes preferences from that background thread.
            Ui.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                    // getLastLocation returns null when no fix is known; in that case the stored
                    // location is left as it was.
                    if (lastLocation != null) {
                        App.log().debug(this, "GEO - Location: %s, %s", lastLocation.getLatitude(), lastLocation.getLongitude());

                        try {
                            App.log().debug(this, "GEO - Location: %s, %s", lastLocation.getLatitude(), lastLocation.getLongitude());

                            Geocoder geocoder = new Geocoder(App.instance(), Locale.getDefault());

                            List<Address> addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 4);

                            // Only the first of up to 4 results is used; one with no sub-locality
                            // falls back to GeoUtil as an empty list does.
                            if (addresses.size() > 0 && addresses.get(0).getSubLocality() != null) {
                                App.log().debug(this, "GEO - SubLocality:" + addresses.get(0).getSubLocality());

                                setLocation(addresses.get(0).getSubLocality().toString());
                            } else {
                                // An empty result list or a result with no sub-locality falls
                                // back to GeoUtil, whose result is stored as is.
                                App.log().debug(this, "GEO - Geocoder returned NO RESULTS falling back to GeoUtil");

                                String suburb = GeoUtil.geocodeSuburb(lastLocation.getLatitude(), lastLocation.getLongitude());

                                App.log().debug(this, "GEO - geocodeSuburb " + suburb);

                                setLocation(suburb);
                            }
                        } catch (Exception e) {
                            // Any failure, such as an IOException from the Geocoder, is only
                            // logged and leaves the stored location unchanged.
                            App.log().debug(this, "GEO - ERROR: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void setLocation(String location) {
        // The value is kept in app preferences under the key SearchActivity defines, and the
        // background geocoding above writes it.
        App.prefs().set(SearchActivity.PREF_LOCATION, location);
    }

    public String getLocation() {
        return App.prefs().get(SearchActivity.PREF_LOCATION, "");
    }

    public boolean hasLocation() {
        // True only when a non-empty value is stored; getLocation returns an empty string when
        // nothing was saved.
        return StringUtils.isNotEmpty(getLocation());
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    public static void start(Activity from) {
        from.startActivity(new Intent(from, MainActivity.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered to this running instance can carry notifications too; null extras are
        // ignored by handleNotificationMessage.
        Bundle message = intent.getExtras();
        handleNotificationMessage(message);
    }

    private void handleNotificationMessage(Bundle message) {
        // Both the title and the message strings must be present; a missing timestamp reads as 0
        // from getLong.
        if(message != null && message.getString(SimplePushPlugin.KEY_MESSAGE) != null && message.getString(SimplePushPlugin.KEY_TITLE) != null) {
            String title = message.getString(SimplePushPlugin.KEY_TITLE);
            String text = message.getString(SimplePushPlugin.KEY_MESSAGE);
            long timestamp = message.getLong(SimplePushPlugin.KEY_TIMESTAMP);

            showGenericDialog(title, text, timestamp);
        }
    }

    private void showGenericDialog(String title, String text, long timestamp) {
        Date messageDate = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("[ d MMM yyy HH:mm ]");

        //Append date and time to message text
        String content = text.concat("\n\n" + sdf.format(messageDate));

        //Use GridWatch if no title
        String alertTitle = StringUtils.isEmpty(title)? "GridWatch" : title;
        // Dismiss only closes the dialog; nothing else is recorded.
        new MaterialDialog.Builder(MainActivity.this).title(alertTitle).content(content)
                .positiveText("Dismiss")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
