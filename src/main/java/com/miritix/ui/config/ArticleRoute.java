/*
 * Route that opens an article in ArticleWebView. route builds the view's argument Bundle from the
 * configured article id and feature flags and hands it to BaseRoute.route, which merges fragArgs,
 * stores the args as current and updates title and icon; createView later passes those args to the
 * fragment. All four feature flags default to true.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.ui.articles.ArticleWebView;
import com.miritix.ui.nav.NavigationController;

public class ArticleRoute extends BaseRoute {

    public static final String ROUTE = "article";
    private String articleId;
    private boolean commentsEnabled = true;
    private boolean shareEnabled = true;
    private boolean relatedEnabled = true;
    private boolean dateStampEnabled = true;

    /**
     * The builder starts from the incoming args and adds this route's settings; the page template
     * is switched on for every navigation through this route, and a null articleId is passed
     * through unchanged.
     */
    @Override
    public boolean route(NavigationController controller, String route,
                         Bundle args) throws Exception {
        // create bundle for webview
        return super.route(controller, route,
                new ArticleWebView.Builder(args).articleId(articleId)
                        .commentsEnabled(isCommentsEnabled())
                        .shareEnabled(isShareEnabled())
                        .usePageTemplate(true)
                        .relatedEnabled(isRelatedEnabled())
                        .dateStampEnabled(isDateStampEnabled()).bundle());
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    /**
     * Fixes the fragment to ArticleWebView, regardless of any fragment class set on the base
     * route.
     */
    @Override
    public Class<?> getFragmentClass() {
        return ArticleWebView.class;
    }

    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    public void setCommentsEnabled(boolean commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public boolean isRelatedEnabled() {
        return relatedEnabled;
    }

    public void setRelatedEnabled(boolean relatedEnabled) {
        this.relatedEnabled = relatedEnabled;
    }

    public boolean isDateStampEnabled() {
        return dateStampEnabled;
    }

    public void setDateStampEnabled(boolean dateStampEnabled) {
        this.dateStampEnabled = dateStampEnabled;
    }
}
