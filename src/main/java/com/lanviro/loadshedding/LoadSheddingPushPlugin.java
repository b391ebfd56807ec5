/*
 * Shows a notification for an incoming push when GridWatchSubscriptions allows news notifications,
 * using the app name when the push has no title. A tap on it opens MainActivity carrying the push
 * extras, and both showing and tapping log an analytics event under the plugin type.
 */
package com.lanviro.loadshedding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.push.PushPluginManager;
import com.miritix.ui.Analytics;

public class LoadSheddingPushPlugin extends PushPluginManager.SimplePushPlugin {

    public LoadSheddingPushPlugin() {
        super("article");
    }

    @Override
    public void onMessage(Bundle message, Context ctx) {

        if(GridWatchSubscriptions.showNewsNotifications()) {
            String title = message.getString(KEY_TITLE);

            if (StringUtils.isEmpty(title)) {
                title = App.appName();
            }

            Analytics.trackEvent(ANALYTICS_CAT, getType(), "show");
            // The current time in milliseconds is the notification id, so each push gets its own
            // id.
            showNotification(ctx, "" + System.currentTimeMillis(), title, message.getString(KEY_MESSAGE), message);
        }
    }

    @Override
    public void onNotificationClick(Bundle message, Context ctx) {
        Analytics.trackEvent(ANALYTICS_CAT, getType(), "click");
        Intent i = new Intent(ctx, MainActivity.class);
        i.putExtras(message);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(i);
    }


}
