/*
 * Handles push messages whose "type" extra matches this plugin's type. Each incoming message is
 * posted as a notification keyed by its article id. Tapping that notification logs analytics and
 * opens the article in a standalone fragment screen. The same message Bundle carries title, text
 * and articleId from arrival through to the click handler.
 */
package com.miritix.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miritix.app.App;
import com.miritix.ui.Analytics;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleTemplateView;

public class ArticlePushPlugin extends PushPluginManager.SimplePushPlugin {
    public static final String TYPE_ARTICLE = "article";
    public static final String KEY_ARTICLE_ID = "articleId";
    private static final String KEY_SITE = "site";

    public ArticlePushPlugin() {
        // SimplePushPlugin.canHandle compares this with equalsIgnoreCase, so "ARTICLE" here and
        // TYPE_ARTICLE ("article") select the same messages.
        super("ARTICLE");
    }

    @Override
    public void onMessage(Bundle m, Context ctx) {
        super.onMessage(m, ctx);
            String title = m.getString(KEY_TITLE);
            String msg = m.getString(KEY_MESSAGE);
            // The article id seeds the notification id, so a repeated push for the same article
            // replaces its earlier notification. If the id is missing, showMessage derives one
            // from the title and text.
            showNotification(ctx, m.getString(KEY_ARTICLE_ID), title, msg, m);
    }

    @Override
    public void onNotificationClick(Bundle m, Context ctx) {
        super.onNotificationClick(m, ctx);
        App.log().debug(this, "onNotificationClick: article %s %s", m.getString(KEY_TITLE), m.getString(KEY_ARTICLE_ID));
        Analytics.trackEvent(ANALYTICS_CAT, TYPE_ARTICLE, m.getString(KEY_MESSAGE));
        Analytics.trackPageView(m.getString(KEY_TITLE) + "/" + m.getString(KEY_MESSAGE));
        // FLAG_ACTIVITY_NEW_TASK is needed because the ctx reaching here is PushGcmIntentService,
        // not an Activity.
        new FragmentViewActivity.Builder()
                .setFragmentClass(ArticleTemplateView.class)
                .setArgs(new ArticleTemplateView.Builder()
                        .articleId(m.getString(KEY_ARTICLE_ID))
                        .setStandAlone(true).bundle())
                .setIcon("drawable://logo_long_news")
                .start(ctx, Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
