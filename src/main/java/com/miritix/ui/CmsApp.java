/*
 * Application class that wires the CMS client into Android at startup. The constructor sizes a
 * shared image memory cache. onCreate then builds the Picasso loader around that cache and sets up
 * storage, the Android Cms implementation, navigation and the advertising ID, timing each step in
 * debug logs. It also registers listeners for navigation, low memory and activity destruction.
 * Some work is deferred: a cache clean after ten seconds and an analytics crash reporter after
 * half a second. Startup ends with a version check and the EVENT_LOADED event.
 */
package com.miritix.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import app.EventBus;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.activeandroid.ActiveAndroid;
import com.miritix.Ui;
import com.miritix.ads.InterstitialAds;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.AppLog;
import com.miritix.cache.AndroidRestCache;
import com.miritix.cms.Cms;
import com.miritix.errors.OfflineError;
import com.miritix.logging.FileErrorLogger;
import com.miritix.logging.GAErrorLogger;
import com.miritix.logging.LogList;
import com.miritix.push.ArticlePushPlugin;
import com.miritix.push.PushPluginManager;
import com.miritix.rest.RestService;
import com.miritix.rest.support.CsDictionaryDeserializer;
import com.miritix.rest.support.CsDictionarySerializer;
import com.miritix.ui.articles.CollectionSettings;
import com.miritix.ui.cms.CmsAppConfig;
import com.miritix.ui.nav.NavigationController;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.squareup.picasso.Cache;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.taldato.articletemplates.ArticleTemplateManager;
import com.taldato.articletemplates.WebApi;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import retrofit.RetrofitError;

@SuppressWarnings("rawtypes")
public class CmsApp extends App {

    public static final String EVENT_LOADED = CmsApp.class.getName() + ".EVENT_LOADED";

    public static final String EVENT_APP_VERSION_UPDATED = CmsApp.class.getName() + ".EVENT_APP_VERSION_UPDATED";

    /**
     * Preference key holding the version name seen on the last launch.
     */
    public static String PREFS_CURRENT_APP_VERSION = CmsApp.class.getName() + "PREFS_CURRENT_APP_VERSION";

    public static Cache imageMemcache;

    public static Picasso picasso;

    public <K extends CmsAppConfig> CmsApp(Class<K> configClass) {
        super(configClass);

        // Sized at a fifth of the maximum heap in bytes. For example, a 128 MB heap gives
        // (int)(134217728 * 0.2) = 26843545 bytes.
        imageMemcache = new LruCache((int) (Runtime.getRuntime().maxMemory() * 0.2));

    }

    @Override
    public void onCreate() {
        long ts = System.currentTimeMillis();
        // ts is taken before super.onCreate, so the final Cms.onCreate timing also covers the base
        // setup.
        super.onCreate();

        long tx = System.currentTimeMillis();
        RestService.defaultCache = new AndroidRestCache();
        App.log().debug("x-perf", "AndroidRestCache %s", System.currentTimeMillis() - tx);

        tx = System.currentTimeMillis();
        // Uses the imageMemcache created in the constructor as its memory cache, so the low-memory
        // handler below can clear the images Picasso holds.
        CmsApp.picasso = new Picasso.Builder(getBaseContext())
                .memoryCache(CmsApp.imageMemcache)
                .downloader(new ImageDownloader(getBaseContext()))
                .build();
        App.log().debug("x-perf", "picasso %s", System.currentTimeMillis() - tx);

        // ActiveAndroid is only set up on API levels above Gingerbread MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            tx = System.currentTimeMillis();
            ActiveAndroid.initialize(this);
            App.log().debug("x-perf", "ActiveAndroid %s", System.currentTimeMillis() - tx);
        }

        hackMenuButton();

        //Clean the cache if online
        Ui.runLater(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, Void>() {

                    protected Void doInBackground(Void... params) {
                        // Runs ten seconds after startup on an AsyncTask background thread. Online
                        // state is checked at that moment, not when the task was scheduled.
                        if (App.isOnline()) com.miritix.cache.Cache.cleanSqlCache();
                        return null;
                    }

                }.execute();
            }
        }, 10000);

        //Error reporting
        Ui.runLater(new AnalyticsErrorReporter(), 500);

        //Check memory on each navigation
        App.events().on(NavigationController.EVENT_NAVIGATE, new EventBus.Listener() {

            @Override
            public void onEvent(String event, Object data) {
                App.memCheck();
            }

        });

        App.events().on(App.EVENT_LOW_MEM, new EventBus.Listener() {

            @Override
            public void onEvent(String event, Object data) {
                // Low memory clears both the general memory cache and Picasso's image cache. A
                // failure in the image clear is logged and does not stop the handler.
                com.miritix.cache.Cache.clearMemCache();
                try {
                    CmsApp.imageMemcache.clear();
                } catch (Exception e) {
                    App.log().error(App.instance(), e);
                }
            }

        });

        //cleanup
        getActivityListener().addLifecycleListener(new SimpleLifecycle() {

            @Override
            public void onDestroy(UiLifecycleController container) {
                super.onDestroy(container);

                // Only activities have their interstitial ads destroyed; other lifecycle
                // containers are ignored.
                if (container instanceof Activity) {
                    InterstitialAds.destroy((Context) container);
                }
            }

        });

        tx = System.currentTimeMillis();
        // The Cms and WebApi singletons are installed before the CollectionSettings, ad-zone and
        // navigation setup run.
        Cms.setInstance(new AndroidCmsImpl());
        WebApi.setInstance(new WebApi());
        App.log().debug("x-perf", "AndroidCmsImpl %s", System.currentTimeMillis() - tx);

        CollectionSettings.init();

        ArticleTemplateManager.rootAdZone = config().getAdConfig().getRootAdZone();

        setAdvertisingID(this);

        tx = System.currentTimeMillis();
        NavigationController.init();
        App.log().debug("x-perf", "NavigationController %s", System.currentTimeMillis() - tx);

        App.log().debug("x-perf", "Cms.onCreate %s", System.currentTimeMillis() - ts);

        //check if the version is available, if the version is different, trigger the event
        performAppUpdateCheck();

        //Notify
        App.events().trigger(CmsApp.EVENT_LOADED, this);

    }

    private void performAppUpdateCheck() {
        String oldVersion = App.prefs().get(PREFS_CURRENT_APP_VERSION, "");
        String currentVersion = App.versionName();
        App.log().debug("performAppUpdateCheck", "Old: %s , Current: %s", oldVersion, currentVersion);
        // With nothing stored, the empty-string default differs from any non-empty version name,
        // so a first launch also fires the event. For example, stored 1.2 and current 1.3 saves
        // 1.3 and fires EVENT_APP_VERSION_UPDATED, while equal values do nothing.
        if (!oldVersion.equals(currentVersion)) {
            //update prefs
            App.prefs().set(PREFS_CURRENT_APP_VERSION, currentVersion);
            //trigger event
            App.events().trigger(CmsApp.EVENT_APP_VERSION_UPDATED, this);
        }
    }

    private void setAdvertisingID(final Context context) {

        class AdvertisingIdTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... strings) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Unrecoverable error connecting to Google Play services (e.g.,
                    // the old version of the service doesn't support getting AdvertisingId).
                } catch (GooglePlayServicesRepairableException e) {
                    // Encountered a recoverable error connecting to Google Play services.
                    e.printStackTrace();
                }
                // Any lookup failure leaves adInfo null, so the ID falls back to an empty string.
                return adInfo != null ? adInfo.getId() : "";
            }

            @Override
            protected void onPostExecute(String id) {

                // onPostExecute runs on the main thread, so the ID reaches ArticleTemplateManager
                // some time after onCreate has returned. Until then the field keeps its earlier
                // value.
                ArticleTemplateManager.advertisingID = id;
                App.log().info(this, "DeviceAdvertID: %s", id);

            }
        }

        new AdvertisingIdTask().execute();
    }

    @Override
    public ObjectMapper createJsonMapper() {

        // HashMap values are read and written with the Cs dictionary serializers instead of
        // Jackson's default map handling. Enums use their toString form in both directions.
        SimpleModule dictionaryModule = new SimpleModule()
                .addDeserializer(HashMap.class, new CsDictionaryDeserializer())
                .addSerializer(HashMap.class, new CsDictionarySerializer());

        return super.createJsonMapper()
                .configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
                .configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true)
                .registerModule(dictionaryModule);
    }

    @Override
    protected AppLog createLogger() {
        LogList log = new LogList();
        // Errors go to both the analytics logger and the file logger. The file logger is also
        // registered for lifecycle callbacks.
        log.getLogs().add(new GAErrorLogger());
        log.getLogs().add(FileErrorLogger.logger);
        log.setDebug(App.isDebug());
        addLifecycleListener(FileErrorLogger.logger);
        return log;
    }

    @Override
    protected void registerServices() {
        super.registerServices();

        // Registered before the lookup below, which fetches it back with
        // service(PushPluginManager.class). Each later step has its own catch, so a failure in the
        // push settings does not stop the article plugin from being added.
        registerService(new PushPluginManager());

        try {
            registerService(config().getPushSettings());
        } catch (Throwable t) {
            App.log().error(this, t, "failed to register push subscriptionPlugins");
        }

        try {
            PushPluginManager pm = service(PushPluginManager.class);
            pm.addPlugin(new ArticlePushPlugin());
        } catch (Throwable t) {
            App.log().error(this, t, "failed to register push subscriptionPlugins");
        }

    }

    @Override
    public void onTerminate() {
        ActiveAndroid.dispose();
        super.onTerminate();
    }

    public static CmsAppConfig config() {
        return (CmsAppConfig) App.config();
    }

    public static Picasso imageLoader(Context context) {
        // Returns the shared instance built in onCreate; it is null before onCreate has run.
        return CmsApp.picasso;
    }

    public static String facebookId() {
        return string(R.string.facebookAppId);
    }

    /**
     * Offline means an offline error type, an unknown host or a socket timeout, thrown either
     * directly or as the cause of a RetrofitError. Any other error returns false.
     */
    public static boolean isOfflineError(Throwable error) {
        //rx/other
        if (error instanceof OfflineError ||
                error instanceof com.miritix.rest.OfflineError ||
                error instanceof UnknownHostException ||
                (error instanceof RetrofitError && error.getCause() instanceof UnknownHostException) ||
                error instanceof SocketTimeoutException ||
                (error instanceof RetrofitError && error.getCause() instanceof SocketTimeoutException))
            return true;

        return false;
    }

    private static class AnalyticsErrorReporter implements Runnable {

        /**
         * Counts failed attempts. The first two failures retry after 500 ms and the third stops,
         * so there are at most three tries in all.
         */
        int count = 0;

        public void run() {
            Tracker tracker = Analytics.tracker();

            if (tracker == null) {
                count++;
                if (count < 3) Ui.runLater(this, 500);
            } else {

                // The ExceptionReporter sends uncaught exceptions to the tracker and then hands
                // them to the handler it wraps, so the previous default behavior still runs.
                Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(tracker, // Currently used Tracker.
                        Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
                        App.instance()); // Context used to retrieve info for exception
                // details.

                // Make myHandler the new default uncaught exception handler.
                Thread.setDefaultUncaughtExceptionHandler(myHandler);
            }
        }

    }

    @Override
    public String configSvcUrl() {
        return config().svcUrl();
    }

}
