/*
 * Creates one shared instance on first use, and that instance registers itself with PushManager as
 * a subscription plugin. The static getters and setters for the two notification choices work
 * without an instance, while getSubscriptions builds the topic list from the saved zones each time
 * it is asked.
 */
package com.lanviro.loadshedding;

import com.miritix.app.App;
import com.miritix.push.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's push choices: news and stage alerts, kept in the prefs. It also gives the push
 * sync a topic for each saved zone (LoadSheddingApi.TOPIC_PREFIX + zone id).
 */
public class GridWatchSubscriptions implements PushManager.PushSubscriptionPlugin {

    private static GridWatchSubscriptions instance;

    /**
     * Synchronized so that two threads cannot each create an instance and register the plugin
     * twice; the plugin is registered only once instance() has been called.
     */
    public static synchronized GridWatchSubscriptions instance() {
        if (instance == null) {
            instance = new GridWatchSubscriptions();
            PushManager.subscriptionPlugins().add(instance);
        }
        return instance;
    }

    public static boolean showNewsNotifications() {
        // A missing key reads as true, so both kinds of notification are on until the user turns
        // them off.
        return App.prefs().get("subscriptions.news.enabled", true);
    }

    public static void showNewsNotifications(boolean enabled) {
        App.prefs().set("subscriptions.news.enabled", enabled);
    }

    public static boolean showStageNotifications() {
        return App.prefs().get("subscriptions.stage.enabled", true);
    }

    public static void showStageNotifications(boolean enabled) {
        App.prefs().set("subscriptions.stage.enabled", enabled);
    }

    @Override
    public List<String> getSubscriptions() {
        List<String> topics = new ArrayList<>();
        for (SavedZone z : LoadSheddingApi.instance().getSavedZones()) {
            String topic = LoadSheddingApi.TOPIC_PREFIX + z.getZone().getZoneId();
            // Two saved entries on the same zone give one topic, e.g. two entries on zone 7 give
            // only TOPIC_PREFIX + 7, and topics keep the order of getSavedZones.
            if (!topics.contains(topic)) {
                topics.add(topic);
            }
        }
        return topics;
    }
}
