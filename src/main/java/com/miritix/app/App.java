/*
 * Application subclass that acts as a process-wide singleton: the constructor stores itself in a
 * static field, and every static helper (log, config, prefs, resources, JSON, network and memory
 * checks) reaches the app through it. onCreate builds the logger, prefs, JSON mapper and config in
 * that order. It then takes plugins from the config, wires their lifecycle listeners, lets them
 * register services and adjust the mapper, and drives the app lifecycle to visible. Activities
 * report start and stop through onActivityStart and onActivityStop, which count them and replay
 * stop or restart on the app lifecycle when the count reaches or leaves zero.
 */
package com.miritix.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.ViewConfiguration;

import app.EventBus;
import app.StringUtils;
import app.lifecycle.LifecycleWrapper;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.ServiceContainer;
import com.miritix.Ui;
import com.miritix.app.config.AppConfig;
import com.miritix.app.config.AppConfigManager;
import com.miritix.app.impl.AppLogImpl;
import com.miritix.app.impl.AppPrefImpl;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class App extends Application implements ServiceContainer, UiLifecycleController {
	
	/**
	 * Event name fired with memPercUsed() as its data, by onFreeMemory and by memCheck when memory
	 * is short.
	 */
	public static final String EVENT_LOW_MEM = "app.events.low_memory";

	/**
	 * Set by the constructor and read by every static accessor, so those accessors need the
	 * Application object to exist first.
	 */
	private static App _instance;
	/**
	 * Weak, so a finished activity can still be collected; currentActivity() returns null once it
	 * is gone or when none was set.
	 */
	static WeakReference<Activity> currentActivity = new WeakReference<Activity>(
			null);

	/**
	 * Filled in onCreate from config.plugins() and empty until then.
	 */
	private ArrayList<Plugin> plugins = new ArrayList<>();

	/**
	 * Activities started minus activities stopped; only onActivityStart and onActivityStop change
	 * it.
	 */
	static int activityCount = 0;

	/**
	 * Set once the last activity has stopped, until an activity starts again.
	 */
	static boolean stopped = false;

	/**
	 * Shared bus returned by events(); every trigger is logged with its event name and data before
	 * the base bus handles it.
	 */
	public static final EventBus eventBus = new EventBus() {
		@Override
		public synchronized void trigger(String event, Object data) {
			log().info("AppEvents", "triggering event: %s (args:%s)", event, data);
			super.trigger(event, data);
		}
	};

	protected AppConfig config;
	/**
	 * Keyed by class name or by an explicit key; see the registerService overloads.
	 */
	Map<String, Object> services = new HashMap<>();
	protected AppPrefs prefs;
	protected AppLog log;

	/**
	 * onCreate adds the plugins' activity lifecycle listeners here; App itself never calls this
	 * wrapper.
	 */
	protected LifecycleWrapper activityListener = new LifecycleWrapper();
	/**
	 * App-level lifecycle driven by onCreate, onStop, onRestart and onTerminate;
	 * addLifecycleListener adds to it.
	 */
	LifecycleWrapper lifecycle = new LifecycleWrapper();

	private ObjectMapper json;

	public AppConfig getAppConfig() {
		return config;
	}

	/**
	 * Registers itself as the singleton and as the Ui context before onCreate runs.
	 */
	public App() {
		App._instance = this;
		Ui.setAppContext(this);
	}

	private Class<? extends AppConfig> configClass;

	/**
	 * configClass is passed to AppConfigManager both to load the config and to update it; with the
	 * no-arg constructor it stays null.
	 */
	public <K extends AppConfig> App(Class<K> configClass) {
		this();
		this.configClass = configClass;
	}

	/**
	 * Unknown JSON properties are ignored instead of failing, and then each plugin may configure
	 * the mapper. onCreate calls this twice, and on the first call plugins is still empty.
	 */
	protected ObjectMapper createJsonMapper() {
		ObjectMapper mapper = new ObjectMapper().configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		if(plugins!=null)
			for(Plugin m : plugins) {
				m.onCreateJsonMapper(this, mapper);
			}
		return mapper;
	}

	public ObjectMapper getJsonMapper() {
		return json;
	}

	/**
	 * Schedules the update check through Ui.runLater with a 1000 ms delay, passing the app name
	 * and version, then loads the config synchronously and returns it.
	 */
	protected AppConfig createConfig() {
		Ui.runLater(new Runnable() {
			@Override
			public void run() {
				AppConfigManager.updateIfRequired(configSvcUrl(), appName(),
						versionName(), configClass);
			}
		}, 1000);
		return AppConfigManager.loadConfig(configClass);
	}

	public String configSvcUrl() {
		return "https://mobile-config.example/";
	}

	protected AppPrefs createPrefs() {
		return new AppPrefImpl();
	}

	protected AppLog createLogger() {
		AppLog log = new AppLogImpl();
		log.setDebug(isDebug());
		return log;
	}

	/**
	 * Reads the DEBUG field of the BuildConfig class in the app's package by reflection; a missing
	 * class or field, or no instance yet, is logged and gives false.
	 */
	public static boolean isDebug() {
		boolean result = false;
		try {
			String pkg = App.instance().getApplicationContext().getPackageName();
			result = Class.forName(pkg + ".BuildConfig")
					.getField("DEBUG").getBoolean(null);
		} catch (Throwable ex) {
			Log.w("App.isDebug failed", ex);
		}
		return result;
	}

	@Override
	public void onCreate() {
		// Each step is timed and logged under "x-perf"; superOnCreateTime is the time spent in
		// super.onCreate alone.
		long ts = System.currentTimeMillis();
		super.onCreate();
		long superOnCreateTime = System.currentTimeMillis() - ts;
		attachUncaughtExceptionHandler();

		long tx = System.currentTimeMillis();
		// The logger comes first because every later step logs its timing through log().
		log = createLogger();
		log().debug("x-perf", "Android.App.onCreate %s", superOnCreateTime);
		log().debug("x-perf", "createLogger %s", System.currentTimeMillis() - tx);

		tx = System.currentTimeMillis();
		prefs = createPrefs();
		log().debug("x-perf", "createPrefs %s", System.currentTimeMillis() - tx);

		tx = System.currentTimeMillis();
		json = createJsonMapper();
		log().debug("x-perf", "createJsonMapper %s", System.currentTimeMillis() - tx);
		
		tx = System.currentTimeMillis();
		// The config must exist before the plugin loop below, which reads the plugins from it.
		config = createConfig();
		log().debug("x-perf", "createConfig %s %s", System.currentTimeMillis() - tx, config);

		tx = System.currentTimeMillis();
		// Each plugin is kept in plugins; its app lifecycle listener, if any, joins lifecycle, and
		// its activity listener joins activityListener. This runs before lifecycle.onCreate so
		// plugin listeners receive that call.
		if(config.plugins()!=null) {
			for(Plugin plugin : config().plugins()) {
				log().debug(this, "processing plugin %s", plugin);
				plugins.add(plugin);
				if(plugin.appLifecycle()!=null) {
					log().debug(this, "registering app lifecycle plugin %s", plugin);
					this.addLifecycleListener(plugin.appLifecycle());
				}
				if(plugin.activityLifecycle()!=null) {
					log().debug(this, "registering activity lifecycle plugin %s", plugin);
					this.getActivityListener().addLifecycleListener(plugin.activityLifecycle());
				}
			}
		}
		log().debug("x-perf", "loadPlugins %s", System.currentTimeMillis() - tx);		
		
		tx = System.currentTimeMillis();
		this.lifecycle.onCreate(this);
		log().debug("x-perf", "lifecycle.onCreate %s", System.currentTimeMillis() - tx);

		tx = System.currentTimeMillis();
		// Plugins register their services only after lifecycle.onCreate has run.
		registerServices();
		log().debug("x-perf", "registerServices %s", System.currentTimeMillis() - tx);		

		tx = System.currentTimeMillis();
		// Rebuilt now that plugins is filled, so each plugin's onCreateJsonMapper is applied; the
		// first mapper saw no plugins.
		json = createJsonMapper();
		log().debug("x-perf", "createJsonMapper %s", System.currentTimeMillis() - tx);

		tx = System.currentTimeMillis();
		// The app goes through start, resume and visible at once, in the same order onRestart
		// uses.
		this.lifecycle.onStart(this);
		log().debug("x-perf", "lifecycle.onStart %s", System.currentTimeMillis() - tx);
		
		tx = System.currentTimeMillis();
		this.lifecycle.onResume(this);
		log().debug("x-perf", "lifecycle.onResume %s", System.currentTimeMillis() - tx);

		tx = System.currentTimeMillis();
		this.lifecycle.onVisibilityChanged(this, true);
		log().debug("x-perf", "App.onCreate %s", System.currentTimeMillis() - ts);
	}

	/**
	 * Reverse of onRestart: hidden, then paused, then stopped; runs when the last started activity
	 * stops.
	 */
	protected void onStop() {
		this.lifecycle.onVisibilityChanged(this, false);
		this.lifecycle.onPause(this);
		this.lifecycle.onStop(this);
	}

	/**
	 * Start, resume and visible again, in onCreate's order, when an activity starts after the last
	 * one stopped.
	 */
	protected void onRestart() {
		this.lifecycle.onStart(this);
		this.lifecycle.onResume(this);
		this.lifecycle.onVisibilityChanged(this, true);
	}

	@Override
	public void onTerminate() {
		this.lifecycle.onDestroy(this);
		super.onTerminate();
	}

	/**
	 * Field h is initialized when the handler object is created, before
	 * setDefaultUncaughtExceptionHandler replaces the default. So h holds the previous handler,
	 * and each uncaught exception is printed, logged and then passed on to it.
	 */
	static void attachUncaughtExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			Thread.UncaughtExceptionHandler h = Thread
					.getDefaultUncaughtExceptionHandler();

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace();
				App.log().warn(App.instance(),"UNCAUGHT THREAD EXCEPTION %s", ex.getMessage());
				App.log().error(App.instance(), ex);

				if(h!=null) h.uncaughtException(thread, ex);
			}
		});
	}

	public static App instance() {
		return _instance;
	}

	/**
	 * Falls back to a new AppLogImpl, so callers get a logger even before any App instance exists.
	 */
	public static AppLog log() {
		return instance() != null ? instance().log : new AppLogImpl();
	}

	public static AppConfig config() {
		return App.instance().config;
	}

	public static AppPrefs prefs() {
		return App.instance().prefs;
	}

	public static int orientation() {
		return App.instance().getResources().getConfiguration().orientation;
	}

	/**
	 * Returns an empty string instead of failing when the app or its package name is unavailable.
	 */
	public static String packageName() {
		String s = "";
		try { s = App.instance().getPackageName();} catch(Throwable e){}
		return s;
	}
	
	public static Resources res() {
		return App.instance().getResources();
	}

	public static int color(int resId) {
		return App.res().getColor(resId);
	}

	public static ColorStateList colorStateList(int resId) {
		return App.res().getColorStateList(resId);
	}

	public static String string(int resId) {
		return App.res().getString(resId);
	}

	public static Drawable drawable(int resId) {
		return App.res().getDrawable(resId);
	}

	public static boolean bool(int resId) {
		return App.res().getBoolean(resId);
	}

	public static void freeMemory() {
		App.instance().onFreeMemory();
	}

	public static void currentActivity(Activity activity) {
		currentActivity = new WeakReference<>(activity);
	}

	public static Activity currentActivity() {
		return currentActivity.get();
	}

	/**
	 * Fires EVENT_LOW_MEM with the current heap ratio, then the framework's onLowMemory; any
	 * exception is logged, not thrown.
	 */
	protected void onFreeMemory() {
		try {
			App.events().trigger(App.EVENT_LOW_MEM, App.memPercUsed());
			this.onLowMemory();
		} catch (Exception e) {
			App.log().error(this, e);
		}
	}

	/**
	 * At zero the app is marked stopped and onStop runs. Example: A starts (1), B starts (2), A
	 * stops (1), B stops (0), and only then does the app stop.
	 */
	public static void onActivityStop(Activity korbitecActivity) {
		activityCount--;
		if (activityCount == 0) {
			stopped = true;
			instance().onStop();
		}
	}

	/**
	 * The first start after the last activity stopped starts the app again.
	 */
	public static void onActivityStart(Activity activity) {
		activityCount++;
		// The very first start finds stopped false and skips onRestart, because onCreate has
		// already started the app.
		if (stopped) {
			stopped = false;
			instance().onRestart();
		}
	}

	/**
	 * Returns null, after logging, if the value cannot be written as JSON.
	 */
	public static String serialize(Object value) {
		String s = null;
		try {
			s = instance().json.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			App.log().error(instance(), e);
		}
		return s;
	}

	/**
	 * Null or empty input returns null without parsing; a parse error is logged and also gives
	 * null, so callers cannot tell the two apart.
	 */
	public static <T> T deserialize(String value, Class<T> clazz) {
		T result = null;
		try {
			if (!StringUtils.isEmpty(value))
				result = instance().json.readValue(value, clazz);
		} catch (Exception e) {
			App.log().error(instance(), e);
		}
		return result;
	}

	/**
	 * Same contract as the Class overload, for generic targets described by a TypeReference.
	 */
	public static <T> T deserialize(String value, TypeReference typeRef) {
		T result = null;
		try {
			if (!StringUtils.isEmpty(value))
				result = instance().json.readValue(value, typeRef);
		} catch (Exception e) {
			App.log().error(instance(), e);
		}
		return result;
	}

	/**
	 * Same contract again; pair with listof to read a JSON array into an ArrayList.
	 */
	public static <T> T deserialize(String value, JavaType clazz) {
		T result = null;
		try {
			if (!StringUtils.isEmpty(value))
				result = instance().json.readValue(value, clazz);
		} catch (Exception e) {
			App.log().error(instance(), e);
		}
		return result;
	}

	public static String raw(int id) {
		return StringUtils.streamToString(App.res().openRawResource(id));
	}

	/**
	 * True when the active network is connected or still connecting, false when there is none.
	 */
	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) instance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}

	/**
	 * The log line reports connected-or-connecting, but the result needs a full connection, so
	 * Wi-Fi that is still connecting returns false.
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) instance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		App.log().info(instance(),
				"isWifiConnected: %s",
				netInfo != null && netInfo.isConnectedOrConnecting());
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Masks the screen-size bits of the configuration; large and xlarge both count as tablets.
	 */
	public static boolean isTablet() {
		return (instance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Same checks as isWifiConnected, for the mobile network.
	 */
	public static boolean isMobileConnected() {
		ConnectivityManager connManager = (ConnectivityManager) instance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		App.log().info(instance(),
				"isMobileConnected: %s",
				netInfo != null && netInfo.isConnectedOrConnecting());
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Label of this app's package from the package manager, or an empty string if its info cannot
	 * be found.
	 */
	public static String appName() {
		final PackageManager lPackageManager = App.instance()
				.getPackageManager();
		ApplicationInfo lApplicationInfo = null;
		try {
			lApplicationInfo = lPackageManager.getApplicationInfo(App
					.instance().getApplicationInfo().packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		return (String) (lApplicationInfo != null ? lPackageManager
				.getApplicationLabel(lApplicationInfo) : "");
	}

	/**
	 * Empty string if the package info cannot be read.
	 */
	public static String versionName() {
		String s = "";
		try {
			PackageInfo pInfo = App.instance().getPackageManager().getPackageInfo(App.instance().getPackageName(), 0);
			s = pInfo.versionName;
		} catch(Exception ex) { }

		return s;
	}

	/**
	 * -1 if the package info cannot be read.
	 */
	public static int versionCode() {
		int i = -1;
		try {
			PackageInfo pInfo = App.instance().getPackageManager().getPackageInfo(App.instance().getPackageName(), 0);
			i = pInfo.versionCode;
		} catch(Exception ex) { }

		return i;
	}

	/**
	 * Uses reflection to clear ViewConfiguration's private sHasPermanentMenuKey. It returns true
	 * only when the flag was true and is now false, and false when it was already false or on any
	 * logged failure.
	 */
	protected boolean hackMenuButton() {
		//try to hack the menu key
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field f = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			f.setAccessible(true);
			if (f != null) {
				boolean hasPermanentMenuKey = (Boolean) f.get(config);
				if (hasPermanentMenuKey) {
					f.set(config, false);
					App.log().info(this,
							"Successfully hacked permanent menu key");
					return true;
				}
			}
		} catch (Exception ex) {
			App.log().warn(this,"Unable to hack permanent menu key: " + ex);
		}
		return false;
	}
	
	/**
	 * Looks up a resource id by type and name in this package; Resources.getIdentifier returns 0
	 * when nothing matches.
	 */
	public static int resByName(String type, String name) {
		return App.res().getIdentifier(name, type, App.packageName());
	}

	public static EventBus events() {
		return App.eventBus;
	}

	/**
	 * Binds the listener to the container's lifecycle: it joins the bus on each resume and leaves
	 * on each pause, so it only gets events while the container is resumed.
	 */
	public static void managedEvent(UiLifecycleController container,
			final String event, final EventBus.Listener listener) {
		container.addLifecycleListener(new SimpleLifecycle() {
			@Override
			public void onResume(UiLifecycleController container) {
				App.events().on(event, listener);
				super.onResume(container);
			}

			@Override
			public void onPause(UiLifecycleController container) {
				App.events().un(event, listener);
				super.onPause(container);
			}
		});
	}

	/**
	 * True when a device with a heap limit under 22020096 bytes uses over 40% of it, or any device
	 * uses over 70%. For example, 10 of 20 MiB (0.5) passes only on a low-memory device. A true
	 * result also fires EVENT_LOW_MEM.
	 */
	public static boolean memCheck() {
		boolean result = (App.isLowMemDevice() && App.memPercUsed() > 0.4d)
				|| App.memPercUsed() > 0.7d;
		if (result)
			App.events().trigger(App.EVENT_LOW_MEM, App.memPercUsed());
		return result;
	}

	/**
	 * Heap limit below 22020096 bytes, which is 21 MiB.
	 */
	public static boolean isLowMemDevice() {
		return Runtime.getRuntime().maxMemory() < 22020096L;
	}

	/**
	 * Heap limit of at most 16777216 bytes, which is 16 MiB.
	 */
	public static boolean isFeaturePhone() {
		return Runtime.getRuntime().maxMemory() <= 16777216L;
	}

	/**
	 * Heap the VM has reserved divided by the most it may reserve; this counts reserved memory,
	 * not live objects.
	 */
	public static double memPercUsed() {
		return (double) Runtime.getRuntime().totalMemory()
				/ (double) Runtime.getRuntime().maxMemory();
	}

	/**
	 * Stored under the runtime class name, so service(Class) finds it only by that exact class,
	 * not by an interface or superclass. A null service is refused with a warning.
	 */
	@Override
	public void registerService(Object service) {
		if(service==null)
			App.log().warn(this, "attempted to register a null service");
		else
			services.put(service.getClass().getName(), service);
	}

	/**
	 * Unlike the class-keyed overload, a null service is still stored after the warning, and a
	 * later entry under the same key replaces the earlier one.
	 */
	@Override
	public void registerService(String key, Object service) {
		if(service==null)
			App.log().warn(this, "registed a null service for %s", key);
		services.put(key, service);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T service(String key, Class<T> clazz) {
		return services.containsKey(key) ? (T)services.get(key) : null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T service(Class<T> clazz) {
		return services.containsKey(clazz.getName()) ? (T)services.get(clazz.getName()) : null;
	}

	/**
	 * Called by onCreate after lifecycle.onCreate; each plugin registers its services on this
	 * container.
	 */
	protected void registerServices() {
		for(Plugin m : plugins) {
			m.registerServices(this);
		}
	}

	public LifecycleWrapper getActivityListener() {
		return activityListener;
	}

	/**
	 * Adds to the app lifecycle, not the activity listener; a listener added after onCreate misses
	 * the calls already made.
	 */
	@Override
	public void addLifecycleListener(UiLifecycle listener) {
		lifecycle.getLifecycles().add(listener);		
	}
	
	@Override
	public boolean removeLifecycleListener(UiLifecycle listener) {
		return lifecycle.getLifecycles().remove(listener);		
	}

	/**
	 * Drops the package and type prefix, so "pkg:id/title" becomes "title"; with no slash, indexOf
	 * gives -1 and the whole name is kept.
	 */
	public static String resName(int viewResId) {
		String s = App.res().getResourceName(viewResId);
		return s.substring(s.indexOf("/")+1);
	}

	/**
	 * Builds the Jackson type for an ArrayList of clazz, for use with deserialize(String,
	 * JavaType).
	 */
	public static JavaType listof(Class<?> clazz) {
		return TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, clazz);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		if(multiDex()) {
			MultiDex.install(this);		
		}
	}

	protected boolean multiDex() {
		return true;
	}
}
