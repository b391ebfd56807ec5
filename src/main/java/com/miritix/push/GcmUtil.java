/*
 * Obtains a GCM registration token and reports it to a caller-supplied GcmProvider. init checks
 * for Play Services, then reuses the token stored in preferences if it was saved under the current
 * app version code. Otherwise it registers on an AsyncTask, stores the token and version, calls
 * persist, and posts onRegistered or onFailedToRegister to the UI thread. The static gcm instance
 * is shared between init and the background task.
 */
package com.miritix.push;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import app.StringUtils;

import com.miritix.Ui;
import com.miritix.app.App;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmUtil {
    static final String PREF_REG_ID = "gcm.regId";
    static final String PREF_APP_VERSION = "gcm.appVersion";
    static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Filled lazily by init or by the background task, whichever runs first.
     */
    public static GoogleCloudMessaging gcm;


    public static void init(final Context context, final GcmProvider provider) {
        // Check device for Play Services APK. If check succeeds, proceed with GCM registration.
        if (checkPlayServices(context)) {
            gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
            // Starts empty so an exception from getToken leads to a fresh registration rather than
            // a report of no token.
            String token = "";
            try {
                token = getToken(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Empty means no token was stored, or it was stored under a different app version (see
            // getToken).
            if (StringUtils.isEmpty(token)) {
                registerInBackground(context, provider);
            } else {
                // A cached token is reported at once on the caller's thread, with no network call
                // and without persist being invoked.
                provider.onRegistered(token, getDeviceId(context));
            }

        } else {
            // No registration is attempted here; the provider is told why.
            provider.onFailedToRegister("An up to date version of Google Play Services is required");
            App.log().debug(GcmUtil.class, "Google Play Services not available -> GCM Not Available");
            App.log().debug(GcmUtil.class, "This device is not supported.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    public static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p/>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    public static void registerInBackground(final Context context, final GcmProvider provider) {
        App.log().debug(GcmUtil.class, "registering...");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (gcm == null) {
                        // Covers a direct call to registerInBackground before init has set gcm.
                        gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
                    }
                    // gcm.register blocks on the network, which is why it runs in doInBackground.
                    final String regid = gcm.register(provider.getSenderId());
                    App.log().debug(GcmUtil.class, "get token from gcm.register: %s", regid);

                    // Persist the regID - no need to register again.
                    App.prefs().set(PREF_REG_ID, regid);
                    // Storing the version code with the token lets getToken discard the token
                    // after an app update, forcing re-registration.
                    App.prefs().set(PREF_APP_VERSION, App.versionCode());
                    // persist runs on the background thread, before onRegistered is posted to the
                    // UI thread.
                    provider.persist(regid, getDeviceId(context));

                    Ui.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            provider.onRegistered(regid, getDeviceId(context));
                        }
                    });


                } catch (final Exception ex) {
                    // Any exception, including one thrown by persist after the token was saved, is
                    // reported through onFailedToRegister on the UI thread.
                    App.log().error(GcmUtil.class, ex);
                    Ui.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            provider.onFailedToRegister(ex.getMessage());
                        }
                    });
                }
                return null;
            }
        }.execute(null, null, null);
    }

    public static String getDeviceId(Context context) {
        // The same ANDROID_ID value is passed to the provider alongside each token.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getToken(Context context) {
        String reg = App.prefs().get(PREF_REG_ID, "");
        if (StringUtils.isEmpty(reg)) {
            App.log().debug(GcmUtil.class, "no reg id");
        } else {
            // The default of Integer.MIN_VALUE means a token stored without a version counts as
            // stale.
            final int appVer = App.prefs().get(PREF_APP_VERSION, Integer.MIN_VALUE);
            if (appVer != App.versionCode()) {
                // App version changed.
                App.log().debug(GcmUtil.class, "no reg id - app version changed");
                // Only the returned value is cleared; the stored token stays until
                // registerInBackground overwrites it.
                reg = "";
            }
        }
        return reg;
    }

    /**
     * getSenderId and persist are called on the background thread. After a new registration,
     * onRegistered and onFailedToRegister run on the UI thread; init may also call them directly
     * on its caller's thread.
     */
    public interface GcmProvider {

        String getSenderId();

        void persist(String token, String deviceId);

        void onRegistered(String token, String deviceId);

        void onFailedToRegister(String reason);
    }

}
