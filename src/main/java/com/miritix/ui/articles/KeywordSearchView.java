/*
 * Article grid whose articles come from a keyword search for the site, group and keyword held in
 * its arguments. loadArticles sends the request through the CMS article service with this fragment
 * as the Retrofit callback. On success the result list goes to the grid's onResult, and on failure
 * the error goes to onError. Pull to refresh is limited to pulling from the end of the grid.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.view.View;

import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Layout(name = "article_grid_frag")
public class KeywordSearchView extends ArticleGrid implements
        Callback<EntityList<Article>>{

    public static class Builder extends ArticleGrid.Builder {

        private static final String KEY_SITE="site";
        private static final String KEY_GROUP="group";
        private static final String KEY_KW="keyword"	;

        public Builder() {
        }

        public Builder(Bundle b) {
            super(b);
        }

        @Override
        public Bundle defaultBundle() {
            Bundle b= super.defaultBundle();
            b.putString(KEY_SITE, "news");
            return b;
        }


        public String site(){
           return bundle.getString(KEY_SITE);
        }

        public Builder site(String site){
            bundle.putString(KEY_SITE, site);
            return this;
        }

        public String group(){
            return bundle.getString(KEY_GROUP);
        }

        public Builder group(String group){
            bundle.putString(KEY_GROUP, group);
            return this;
        }

        public String keyword(){
            return bundle.getString(KEY_KW);
        }

        public Builder keyword(String keyword){
            bundle.putString(KEY_KW, keyword);
            return this;
        }

    }

    private Builder args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void afterViewCreated(View v) {
        // args is set before the super call, which already starts loadArticles.
        args = new Builder(getArguments());
        super.afterViewCreated(v);
        pulltoRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void loadArticles() {
        // The request goes out only when startLoading returns true.
        if(startLoading()) {
            Cms.instance().articleService().articleSvc().GetArticlesByKeyword(
                                                         args.site(),
                                                         args.group(),
                                                         args.keyword(),
                                                         this);
        }
    }


    @Override
    public void refresh() {

    }

    @Override
    public void failure(RetrofitError error) {
        onError(error);
    }

    @Override
    public void success(EntityList<Article> articles, Response resp) {
        App.log().debug(this, "results %s", articles.getEntities().size());
        onResult(articles);
    }

}
