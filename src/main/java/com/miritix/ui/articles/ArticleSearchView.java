/*
 * Shows article search results in the article grid, reading the search term from the fragment
 * arguments and fetching pages from the CMS search service. Each loadArticles call asks for the
 * next page of 20, and the service calls back success or failure on this object, which hands the
 * result to the grid. Pull-to-refresh is set to pull from the end, so the gesture loads more.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.view.View;

import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.services.Article;
import com.miritix.services.ArticleSearchQueryParam;
import com.miritix.services.EntityList;
import com.miritix.ui.CmsApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Layout(name = "article_grid_frag")
public class ArticleSearchView extends ArticleGrid implements
		Callback<EntityList<Article>> {

	/**
	 * Starts empty and is replaced in onCreate from the arguments; Bundle.getString gives null if
	 * no query was stored.
	 */
	String query = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		query = (new Builder(getArguments())).query();

	}

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		this.pulltoRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	public void loadArticles() {
		// startLoading gates the request, so a call made while it returns false sends nothing.
		if (startLoading()) {
			ArticleSearchQueryParam params = new ArticleSearchQueryParam();
			params.setSearchTerm(query);
			// The page number sent is one above the grid's current page, so with current page 0
			// the request asks for page 1.
			params.setPageNumber(getCurrentPage() + 1);
			params.setPageSize(20);
			params.setSiteName(CmsApp.config().getSiteName());
			params.setFilterCriteria(new ArrayList<>());
			App.log().debug(this, "searching.. %s", App.serialize(params));
			Cms.instance().articleService().articleSvc()
					.Search(params, true, this);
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

	/**
	 * Stores the query in the same argument bundle the grid builder uses; onCreate reads it back
	 * through the Bundle constructor.
	 */
	public static class Builder extends ArticleGrid.Builder {
		private static final String KEY_QRY = "query";

		public Builder() {
			super();
		}

		public Builder(Bundle arguments) {
			super(arguments);
		}

		public String query() {
			return bundle.getString(KEY_QRY);
		}

		public Builder query(String query) {
			bundle.putString(KEY_QRY, query);
			return this;
		}

	}

}
