/*
 * Builds the app's configuration object from JSON and refreshes it in the background. loadConfig
 * prefers a cached copy in the cache directory. It accepts that copy only when its stamped APK
 * version equals the running version code; otherwise it parses the bundled raw resource, and
 * SNAPSHOT builds skip the cache entirely. deserializeConfig is the shared step: it instantiates
 * each class named under "@import" as a Plugin, lets each adjust the Jackson mapper, binds the
 * JSON to the requested class, attaches the plugins and calls init(). updateIfRequired throttles
 * by a stored timestamp and starts updateConfig, which downloads, checks, stamps and overwrites
 * the cache that the next loadConfig reads.
 */
package com.miritix.app.config;

import app.FileUtils;

import com.miritix.R;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Plugin;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/** Config management - dispatching, loading, updating (remotely) etc.
 * 
 */
public class AppConfigManager
{
    /* Config update interval in ms. */
    public static final long CONFIG_UPDATE_INTERVAL = 48 * 60 * 1000L;

    /** Property in config JSON where includes are stored */
    public final static String PROP_IMPORT = "@import";

    /** Forces an update check regardless of the last update time */
    public static boolean ALWAYS_UPDATE = false;

    /** Filename of config cache (relative to app cache/temp folder) */
    public final static String CONFIG_CACHE = "app.config";

    /** Preference key storing when the config was last updated */
    public final static String PREF_UPDATE = "app.config.updated";

    /** Key in config file that records which apk corresponds to the config. If config version is different to actual apk version, it gets rejected (to prevent backwards compatibility problems) */
    public final static String APK_VERSION = "_configAppVersion";

    /**
     * Errors while reading the cache are caught and logged, and the bundled file is used instead.
     * An exception on the bundled path shows a toast and is rethrown wrapped in RuntimeException.
     */
    public static <T extends AppConfig> T loadConfig(Class<T> configClass)
    {
        App.log().debug(AppConfigManager.class, "loadConfig");

        // These lenient settings let config files hold comments, unquoted keys and properties the
        // config class does not declare.
        ObjectMapper json = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(JsonParser.Feature.ALLOW_COMMENTS, true)
                .configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
                        ;
        try
        {
            // Load from cached config file (or for snapshots, always load from bundled config)
            if (!App.versionName().contains("SNAPSHOT"))
            {
                try
                {
                    File configFile = new File(configFilePath());
                    if (configFile.exists())
                    {
                        JsonNode config = json.readTree(FileUtils.readFile(configFile));

                        // initialise - but reject if wrong app version (for now assume regressions possible + be conservative). 
                        int configApkVersion = -1;
                        // A cache without the "_configAppVersion" stamp keeps -1 and is therefore
                        // rejected unless the app's version code is also -1.
                        if (config.has(APK_VERSION))
                        {
                            configApkVersion = config.get(APK_VERSION).asInt();
                        }
                        App.log().debug(AppConfigManager.class, "cms config loaded from cache -config apk version:%s app version:%s ", configApkVersion, App.versionCode());

                        if (configApkVersion == App.versionCode())
                        {
                            T appConfig = deserializeConfig(config, configClass);
                            // A null result means binding failed; control then falls through to
                            // the bundled config rather than returning null.
                            if (appConfig != null)
                            {
                                return appConfig;
                            }
                        }
                        else
                        {
                            App.log().warn(AppConfigManager.class, "cache config rejected - its for an old version (config apk version:%s) currentVersion(%s)", configApkVersion, App.versionCode());
                        }
                    }
                }
                catch (Exception ex)
                {
                    App.log().warn(AppConfigManager.class, ex);
                }
            }
            App.log().debug(AppConfigManager.class, "cms config loaded from bundle (deser: %s)", json);

            // Reached for SNAPSHOT builds and whenever the cache is absent, rejected, unreadable
            // or failed to bind.
            JsonNode config = json.readTree(App.raw(R.raw.appconfig));
            return deserializeConfig(config, configClass);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            Ui.toast("Failed to load config: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null only when binding throws. If attaching plugins or init() throws, the already
     * bound object is still returned, since those exceptions are only printed.
     */
    private static <T extends AppConfig> T deserializeConfig(JsonNode config, Class<T> configClass)
    {
        long tds = System.currentTimeMillis();
        // A new mapper is built on every call, so anything a plugin registers on it applies only
        // to this parse.
        ObjectMapper deser = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(JsonParser.Feature.ALLOW_COMMENTS, true)
                .configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);

        ArrayList<Plugin> plugins = new ArrayList<Plugin>();

        if (config.has(PROP_IMPORT))
        {
            long tx = System.currentTimeMillis();
            // "@import" must be a JSON array of class-name strings. Each entry is loaded in its
            // own try, so one that fails is logged and skipped while the others still load.
            for (JsonNode n : (ArrayNode)config.get(PROP_IMPORT))
            {
                try
                {
                    App.log().info(AppConfigManager.class, "importing module %s", n);

                    long tpx = System.currentTimeMillis();

                    // Instantiate the plugin and let it configure the mapper
                    Class<?> clazz = Class.forName(n.asText(), false, AppConfigManager.class.getClassLoader());
                    // The named class needs an accessible no-argument constructor; asSubclass
                    // throws ClassCastException if it is not a Plugin.
                    Plugin plugin = clazz.asSubclass(Plugin.class).newInstance();
                    // Every import configures the mapper before readValue below, so all plugin
                    // changes are in place when the config is bound.
                    plugin.onCreateConfigJsonMapper(deser);
                    plugins.add(plugin);

                    App.log().debug("x-perf", "config load plugin %s %s", n, System.currentTimeMillis() - tpx);
                }
                catch (Exception ex)
                {
                    App.log().error(AppConfigManager.class, "failed to instantiate config module %s - %s", n, ex.getMessage());
                    ex.printStackTrace();
                }
            }
            App.log().debug("x-perf", "config load plugins %s", System.currentTimeMillis() - tx);
        }

        T appConfig = null;
        try
        {
            long tx = System.currentTimeMillis();
            appConfig = deser.reader(configClass).readValue(config);
            App.log().debug("x-perf", "config parse json  %s", System.currentTimeMillis() - tx);
            
            // Plugins are added after binding, into the list the config returns from plugins().
            appConfig.plugins().addAll(plugins);
            
            tx = System.currentTimeMillis();
            // init() runs only after the plugins are attached, so ConfigInit fields can already
            // see them.
            appConfig.init();
            App.log().debug("x-perf", "config init %s", System.currentTimeMillis() - tx);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        App.log().debug("x-perf", "dersialize config %s", System.currentTimeMillis() - tds);
        return appConfig;
    }

    /**
     * Get path for config cache location
     */
    private static String configFilePath()
    {
        // The file lives in the app cache directory, which Android may clear; loadConfig then
        // falls back to the bundled config.
        return App.instance().getCacheDir().getAbsolutePath() + "/" + CONFIG_CACHE;

    }

    /** Launch a thread to update the configuration from the server - per CMS configuration
     * 
     */
    public static <T extends AppConfig> void updateIfRequired(String server, String app, String version, Class<T> configClass)
    {
        if (!version.contains("SNAPSHOT"))
        { // SNAPSHOTs never check for config
            // Example: app "my app.v2" becomes "my_app.v2" after the first replace (the space is
            // not allowed) and "my_app_v2" after the second. Version "1.2.3" becomes "1_2_3",
            // giving server + "AppConfig.svc/android/my_app_v2/1_2_3"; server is prefixed as is,
            // so it must end with its own separator.
            String updateUrl = server + "AppConfig.svc/android/" + app.replaceAll("[^A-Za-z0-9-.]", "_").replaceAll("\\.", "_") + "/" + version.replaceAll("\\.", "_");

            long lastUpd = App.prefs().get(PREF_UPDATE, 0L);
            // CONFIG_UPDATE_INTERVAL is 2,880,000 ms (48 minutes): a last update at time t is only
            // retried after t + 2,880,000. A stored 0 means no update has ever been recorded.
            if (ALWAYS_UPDATE || lastUpd == 0 || lastUpd + CONFIG_UPDATE_INTERVAL < System.currentTimeMillis())
                updateConfig(updateUrl, configClass);
        }
    }

    private static <T extends AppConfig> void updateConfig(final String configUrl, final Class<T> configClass)
    {
        // The work runs on a new thread, and the running config is not replaced; the downloaded
        // file takes effect only on the next loadConfig.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // Delay briefly before updating
                try
                {
                    // An interrupted sleep is ignored, and the update goes ahead.
                    Thread.sleep(3 * 1000);
                }
                catch (Exception ex)
                {
                }
                try
                {
                    // The timestamp is stored before downloading, so a failed download still waits
                    // a full interval before the next attempt.
                    App.prefs().set(PREF_UPDATE, System.currentTimeMillis());

                    App.log().debug(AppConfig.class, "updating config... " + configUrl);

                    URL url = new URL(configUrl);
                    URLConnection conn = url.openConnection();

                    InputStream in = conn.getInputStream();

                    App.log().debug(AppConfig.class, "downloading config...");
                    String cfg = FileUtils.convertStreamToString(in);

                    try
                    {
                        in.close();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    App.log().debug(AppConfig.class, "decoding config...");

                    // This mapper lacks the comment and unquoted-name options, so the downloaded
                    // text must be strict JSON.
                    ObjectMapper json = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // A full deserialization, including plugin imports and init(), acts as the
                    // check: only text that binds is written to the cache.
                    AppConfig tmpConfig = deserializeConfig(json.readTree(cfg), configClass);
                    if (tmpConfig != null)
                    {
                        App.log().debug(AppConfig.class, "writing config file... version: %s", App.versionCode());

                        // The text is parsed again for writing, and the cast needs its top-level
                        // value to be an object. The version-code stamp is what lets loadConfig
                        // reject this cache after the app is upgraded.
                        JsonNode cfgNode = json.readValue(cfg, JsonNode.class);
                        ((ObjectNode)cfgNode).put(APK_VERSION, App.versionCode());
                        FileUtils.writeFile(configFilePath(), json.writeValueAsString(cfgNode));
                    }
                    else
                    {
                        App.log().error(AppConfig.class, "failed to parse config.. %s %s", configClass, configUrl);

                    }
                }
                catch (Exception ex)
                {
                    App.log().debug(AppConfig.class, "updating config failed...  %s %s", configClass, configUrl);
                    ex.printStackTrace();

                }
            }
        }).start();

    }

}
