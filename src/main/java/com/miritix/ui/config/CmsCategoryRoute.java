/*
 * Route named "category" that shows ArticleList for the configured category: the constructor
 * presets the route name and fragment class, and route builds the list's args through
 * ArticleList.Builder before delegating to BaseRoute.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.ui.articles.ArticleList;
import com.miritix.ui.nav.NavigationController;

public class CmsCategoryRoute extends BaseRoute {
    public static final String ROUTE = "category";

    private String category;

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
        // create bundle for article list
        return super.route(controller, route, new ArticleList.Builder(args)
                .setCategory(category)
                .bundle());

    }

    /**
     * Presetting the name lets isMatch work without a route name in configuration.
     */
    public CmsCategoryRoute() {
        setRoute(ROUTE);
        setFragmentClass(ArticleList.class);

    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
