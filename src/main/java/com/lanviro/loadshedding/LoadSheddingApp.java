/*
 * Application class that starts the app with LoadSheddingConfig. On create it schedules the daily
 * notification checks and enables or disables the notification receiver to match the config. While
 * registering services it adds the subscriptions service and replaces the push plugins with the
 * three load-shedding ones.
 */
package com.lanviro.loadshedding;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.miritix.app.App;
import com.miritix.push.PushPluginManager;
import com.miritix.ui.CmsApp;

public class LoadSheddingApp extends CmsApp {

    public static String PREFS_LOCAL_NOTIFICATIONS_ENABLED = "loadshedding_prefs_local_notifications_enabled";

    public LoadSheddingApp() {
        super(LoadSheddingConfig.class);
    }

    public static LoadSheddingConfig config() {
        return (LoadSheddingConfig) CmsApp.config();
    }

    @Override
    public void onCreate() {
        super.onCreate();
       NotificationManager.scheduleDailyChecks(this);
        setupNotificationBroadCastReceiver();
    }

    /**
     * The receiver's enabled state follows the config on every start. The stored preference
     * records the setting seen last time, and schedules are rebuilt only when it turns from off to
     * on; e.g. stored false with config true enables the receiver, rebuilds, then stores true.
     * With nothing stored it defaults to true, so no rebuild happens.
     */
    private void setupNotificationBroadCastReceiver() {
        boolean localNotificationsEnabled = App.prefs().get(PREFS_LOCAL_NOTIFICATIONS_ENABLED,true);
        boolean configSetting = config().getLoadsheddingSettings().isEnableLocalNotifications();
        if(configSetting) {
            enableBroadcastReceiver(this, NotificationManager.Receiver.class);
        }else {
           disableBroadcastReceiver(this, NotificationManager.Receiver.class);
        }
        if(!localNotificationsEnabled && configSetting) {
            NotificationManager.updateSchedules(this,true,true);
        }
        App.prefs().set(PREFS_LOCAL_NOTIFICATIONS_ENABLED,configSetting);

    }

    /**
     * DONT_KILL_APP keeps the running process alive while the component state changes.
     */
    private void enableBroadcastReceiver(Context context, Class receiverClass) {
        App.log().info(this,"enableBroadcastReceiver: %s",receiverClass.getName());
        ComponentName component =new ComponentName(context, receiverClass);
        getPackageManager ().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
    private void disableBroadcastReceiver(Context context, Class receiverClass) {
        App.log().info(this,"disableBroadcastReceiver: %s",receiverClass.getName());
        ComponentName component = new ComponentName(context, receiverClass);
        getPackageManager ().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }



    @Override
    protected void registerServices() {
        super.registerServices();
        registerService(GridWatchSubscriptions.instance());

        try {
            PushPluginManager pm = service(PushPluginManager.class);
            // Existing plugins are cleared first, so only these three handle push messages; any
            // failure is logged, and the service registered above stays in place.
            pm.getPlugins().clear();
            pm.addPlugin(new LoadSheddingPushPlugin());
            pm.addPlugin(new LoadSheddingStatusChangePushPlugin());
            pm.addPlugin(new LoadSheddingProviderOverridePushPlugin());
            }catch (Throwable t)
        {
            App.log().error(this,t,"failed to register push plugins");
        }

    }


}
