/*
 * Keeps the server's record of this device's push subscription current. sync gathers device id,
 * platform id, token, app version and topics from the config plus each PushSubscriptionPlugin,
 * then posts them through PushService. If no token is stored, sync calls register instead, which
 * obtains a token via GcmUtil and then syncs. The static registering, syncing and syncQueued flags
 * collapse overlapping requests, so a sync asked for mid-flight runs once more afterwards. Each
 * activity resume calls dailySync.
 */
package com.miritix.push;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;
import com.miritix.cms.Cms;
import com.miritix.ui.CmsApp;
import com.miritix.ui.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tfr.PushService;
import tfr.PushSyncParam;

public class PushManager extends SimplePlugin {
    private static final String PREF_LAST_SYNC = "pushmanager.prefs.lastSync";
    private static final String PREF_SANDBOX = "pushmanager.prefs.sandbox";
    private static final String EVENT_SYNC_COMPLETE = "pushmanager.events.syncComplete";
    private static final String EVENT_SYNC_FAILED = "pushmanager.events.syncFailed";
    /**
     * Set while GcmUtil.init is in progress; cleared by either the onRegistered or the
     * onFailedToRegister callback.
     */
    static boolean registering = false;
    static boolean syncing = false;
    /**
     * Static, so every PushManager instance and every sync share one list; other code adds to it
     * through subscriptionPlugins().
     */
    static ArrayList<PushSubscriptionPlugin> subscriptionPlugins = new ArrayList<>();

    /**
     * Only one pending resync is remembered; several requests during one sync still produce a
     * single extra sync.
     */
    private static boolean syncQueued = false;

    public void dailySync() {
        // Example: after a successful sync at 09:00, the threshold becomes 08:00 the next day, so
        // a resume at 08:30 syncs. With no sync ever recorded, 0 plus 23 hours is long past and a
        // sync runs at once.
        long lastSync = App.prefs().get(PREF_LAST_SYNC, 0L) + 23 * 60 * 60 * 1000;
        if (lastSync < System.currentTimeMillis()) {
            sync();
        }
    }

    public static PushService pushService() {
        return Cms.instance().svc("", PushService.class);
    }

    public static String getPlatformId() {
        // Example: a package "a.b" in sandbox mode gives "sandbox.a.b", so sandbox and live
        // installs register under different platform ids.
        return (isSandbox() ? "sandbox." : "") + App.packageName();
    }

    public static String getDeviceId() {
        return GcmUtil.getDeviceId(App.instance());
    }

    public static String getPushToken() {
        return GcmUtil.getToken(App.instance());
    }

    public static boolean isSandbox() {
        // Any service URL other than the live one means sandbox regardless of the preference;
        // PREF_SANDBOX only matters when pointing at live.
        if (!CmsApp.config().svcUrl().equalsIgnoreCase(App.string(R.string.wsmobileLiveUrl))) {
            return true;
        }

        return App.prefs().get(PREF_SANDBOX, false);
    }

    private UiLifecycle lifecycle = new SimpleLifecycle() {
        @Override
        public void onResume(UiLifecycleController container) {
            super.onResume(container);
            App.log().debug(this, "onResume");
            dailySync();
        }
    };

    public static synchronized void register() {
        if (!registering) {
            registering = true;
            // With a cached token, init calls onRegistered synchronously, so registering is
            // cleared and sync runs before register returns. This works because the class lock is
            // reentrant.
            GcmUtil.init(App.instance(), new GcmUtil.GcmProvider() {
                @Override
                public String getSenderId() {
                    return CmsApp.config().getPushConfig().getGcmSenderId();
                }

                @Override
                public void persist(String token, String deviceId) {
                    // Fires on the background thread right after a new token is stored.
                    // onRegistered then calls sync again, which is queued if this sync is still
                    // running.
                    if (!syncing) {
                        sync();
                    }
                }

                @Override
                public void onRegistered(String token, String deviceId) {
                    registering = false;
                    // sync
                    sync();
                }

                @Override
                public void onFailedToRegister(String reason) {
                    // Clearing the flag lets a later sync or register call try again.
                    registering = false;
                }
            });
        }
    }

    public static synchronized void sync() {
        // A missing or version-stale token means registration comes first; the sync then happens
        // from the registration callbacks.
        if (StringUtils.isEmpty(getPushToken())) {
            register();
        } else {
            if (syncing) {
                syncQueued = true;
                return;
            }
            syncing = true;
            App.log().debug(PushManager.class, "syncing...");
            try {
                final PushSyncParam param = new PushSyncParam();
                param.setDeviceId(getDeviceId());
                param.setPlatformId(getPlatformId());
                param.setToken(getPushToken());
                param.setAppVersion(App.versionName());
                ArrayList<String> topics = new ArrayList<>();
                // Config topics come first, then plugin topics; duplicates are kept.
                topics.addAll(CmsApp.config().getPushConfig().getTopics());

                for (PushSubscriptionPlugin tp : subscriptionPlugins()) {
                    try {
                        // A failing plugin is logged and skipped so the other plugins' topics are
                        // still sent.
                        topics.addAll(tp.getSubscriptions());
                    } catch (Exception e) {
                        App.log().error(PushManager.class, e, "failed to get subscriptions from plugin %s - %s", tp, e.getMessage());
                    }
                }
                param.setTopics(topics);

                App.log().debug(PushManager.class, "syncing: %s", App.serialize(param));

                // The call is asynchronous, so syncing stays true until one of the callbacks below
                // clears it.
                pushService().Sync(param, new Callback<Boolean>() {
                    @Override
                    public void success(Boolean success, Response response) {
                        if (success) {
                            // Only a true response records the sync time, so a false result or an
                            // error makes dailySync try again on the next resume.
                            App.prefs().set(PREF_LAST_SYNC, System.currentTimeMillis());
                            App.events().trigger(EVENT_SYNC_COMPLETE, success);
                        } else {
                            App.events().trigger(EVENT_SYNC_FAILED, new Exception("Server returned false"));
                        }
                        // The flag is cleared before the queued check so that the resync actually
                        // runs instead of queuing itself again.
                        syncing = false;
                        if (syncQueued) {
                            App.log().debug(PushManager.class, "resync because sync was queued  (success: %s)", success);
                            syncQueued = false;
                            sync();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        App.log().error(this, error);
                        App.events().trigger(EVENT_SYNC_FAILED, error);
                        syncing = false;
                        App.log().debug(PushManager.class, "sync error %s", error.getMessage());
                        if (syncQueued) {
                            App.log().debug(PushManager.class, "resync because sync was queued  (error: %s)", error.getMessage());
                            syncQueued = false;
                            sync();
                        }
                    }
                });
            } catch (Exception e) {
                App.log().error(PushManager.class, e);
                // Reached if building or sending the request throws synchronously; clearing the
                // flag lets later syncs proceed.
                syncing = false;
            }
        }
    }

    @Override
    public UiLifecycle activityLifecycle() {
        return lifecycle;
    }


    /**
     * Returns the live static list, so additions through it affect every later sync.
     */
    public static ArrayList<PushSubscriptionPlugin> subscriptionPlugins() {
        return subscriptionPlugins;
    }

    public interface PushSubscriptionPlugin {
        List<String> getSubscriptions();
    }
}
