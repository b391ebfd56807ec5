/*
 * Route that opens ArticleSearchView, seeding its query with the configured keyword through
 * ArticleSearchView.Builder over the incoming args before delegating to BaseRoute.route.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.ui.articles.ArticleSearchView;
import com.miritix.ui.nav.NavigationController;

public class ArticleSearchRoute extends BaseRoute {

    public static final String ROUTE = "article.search";

    private String keyword;

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
        // create bundle for search view
        return super.route(controller, route, new ArticleSearchView.Builder(args)
                .query(keyword)
                .bundle());
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Fixes the fragment to the search view, overriding the base route's fragment class.
     */
    @Override
    public Class<?> getFragmentClass() {
        return ArticleSearchView.class;
    }
}
