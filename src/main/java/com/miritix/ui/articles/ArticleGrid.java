/*
 * Shows a category's articles in a paged grid with pull-to-refresh, loading on scroll, a bottom ad
 * and click-through to article views. Each request goes through category.getArticles with this
 * fragment as the callback. The loading flag lets only one request run at a time, and onResult or
 * onError clears it. loadArticles asks for page currentPage + 1 and appends it, while refresh asks
 * for page 1 and replaces the data. A page shorter than the page size clears hasMore and stops
 * further loads. The Builder keeps the category id, the web-view arguments and the adapter class
 * name in the fragment's arguments bundle.
 */
package com.miritix.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import app.Callback;
import app.StringUtils;
import app.data.DataSource;
import app.data.ListDataSource;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.ReflectionUtils;
import com.miritix.Units;
import com.miritix.ads.AdManager;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.CmsArticleType;
import com.miritix.cms.CmsCategory;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.GalleryView;
import com.miritix.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collection;

@Layout(name = "article_grid_frag")
public class ArticleGrid extends AsyncFeedbackFragment
		implements Callback<EntityList<Article>>, PullToRefreshBase.OnRefreshListener2<GridView>, AdapterView.OnItemClickListener {

	private static final String SKEY_PAGE = "page";
	private static final String SKEY_HASMORE = "hasMore";
	private static final String SKEY_ARTICLES = "articles";
	/**
	 * Argument key for the category id, read in onCreate to look up the category.
	 */
	static final String KEY_CAT_ID = "categoryId";

	@InjectView(name = "pull_refresh_grid")
	protected PullToRefreshGridView pulltoRefresh;
	/**
	 * Inner grid of pulltoRefresh, set in afterViewCreated; null before that, which
	 * setUserVisibleHint checks.
	 */
	protected GridView gridView;
	@InjectView
	protected ViewGroup topBar, bottomAd;
	protected CmsCategory category;
	/**
	 * Shared by the adapter and onItemClick, so grid positions index into it.
	 */
	protected DataSource<Article> dataSource = new ListDataSource<Article>();
	private BaseAdapter adapter;

	/**
	 * Last page loaded; 0 means nothing is loaded yet, so the next load asks for page 1.
	 */
	private int currentPage = 0;
	/**
	 * True while a request is in flight; startLoading and refresh check it so only one request
	 * runs at a time.
	 */
	private boolean loading = false;
	/**
	 * Cleared when a page comes back shorter than the page size, after which startLoading refuses.
	 */
	private boolean hasMore = true;
	/**
	 * Tells onResult to replace the data instead of appending it.
	 */
	private boolean isRefreshing;
	/**
	 * Keeps loadAds from creating the bottom ad twice; onStop resets it.
	 */
	boolean adsLoaded = false;

	public CmsCategory getCategory() {
		return category;
	}

	public static class Builder extends Fragment.Builder<ArticleGrid> {
		

		public Builder() {
			super();
		}

		public Builder(Bundle args) {
			super(args);
		}

		public ArticleGrid.Builder setCategory(String categoryId) {
			bundle.putString(KEY_CAT_ID, categoryId);
			return this;
		}	
		
		public String getCategory() {
			return bundle.getString(KEY_CAT_ID);
		}

		
		private static final String KEY_WEBVIEWARGS = "articleWebViewArgs";
		public Bundle articleWebViewArgs() {
			return bundle.getBundle(KEY_WEBVIEWARGS);
		}
		public ArticleGrid.Builder articleWebViewArgs(Bundle b) {
			bundle.putBundle(KEY_WEBVIEWARGS,b);
			return this;
		}
		
		
		private static final String KEY_ADAPTER_CLASS = "adapterClass";
		public String adapterClass() {
			// Falls back to ArticleGridAdapter's class name when no adapter class was set.
			return getString(KEY_ADAPTER_CLASS,ArticleGridAdapter.class.getName());
		}
		public ArticleGrid.Builder adapterClass(Class<? extends ListAdapter> clazz) {
			bundle.putString(KEY_ADAPTER_CLASS,clazz.getName());
			return this;
		}

	}

	@Override
	public Class<?> getBuilderClass() {
		return Builder.class;
	}

	@Override
	public Builder args() {
		return (Builder)super.args();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The category is looked up only when an id was passed; otherwise it stays null.
		if(args().has(KEY_CAT_ID))
				category = CmsApp.config().category(getArguments().getString(KEY_CAT_ID));
		if(category != null)
			App.log().debug(this,"cat: %s",category.getName());
		else
			App.log().debug(this,"category not set: args: %s",args().bundle());

	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		App.log().debug(this, "setUserVisibleHint %s %s",isVisibleToUser,category != null ? category.getName() : "{null}");
		// Loads the first page when the fragment becomes visible after its view exists and before
		// anything has loaded.
		if(isVisibleToUser && gridView != null && currentPage == 0)
			loadArticles();		
	}
	
	


	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		
		pulltoRefresh.setOnRefreshListener(this);
		// Only the pull-from-start gesture, which refreshes, is enabled; further pages come from
		// scrolling.
		pulltoRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pulltoRefresh.getLoadingLayoutProxy(false, true).setPullLabel("Pull to load more");
		pulltoRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel("Release to load more");

		gridView = pulltoRefresh.getRefreshableView();
		gridView.setNumColumns(calcNumColumns());

		adapter = createAdapter(dataSource);
		// The adapter is kept unwrapped for getCount, while the grid gets the wrapped one.
		gridView.setAdapter(CollectionSettings.wrapCollectionAdapter(adapter, gridView));

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Load the next page when the end of the grid comes close.
				if (firstVisibleItem + visibleItemCount > totalItemCount - 3) {
					loadArticles();
				}
			}
		});

		gridView.setOnItemClickListener(this);
		
		App.log().debug(this, "afterViewCreated %s %s",category != null ? category.getName() : "{null}",dataSource.size());
			

	}

	
	/**
	 * Builds the adapter named in the arguments through its (Context, DataSource) constructor; if
	 * that fails, it logs the error and falls back to ArticleGridAdapter.
	 */
	public BaseAdapter createAdapter(DataSource<Article> dataSource) {
		if(StringUtils.isNotEmpty(args().adapterClass()))
			try {
				return (BaseAdapter)ReflectionUtils.create(args().adapterClass(), Context.class,DataSource.class,getActivity(),dataSource);
			} catch (Exception e) {
				App.log().error(this, e, "class: "+args().adapterClass());
			}
		return new ArticleGridAdapter(getActivity(), dataSource);
	}
	
	protected int calcNumColumns() {
		// Fits as many cells as the display width allows, but at least 2: width 1080 over cell
		// width 300 gives 3, and width 500 gives 1, which is raised to 2.
		return Math.max(2, Units.displayWidth() / Units.dimen(R.dimen.gidCellWidth));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try{
			
		// Only the page and hasMore are saved, not the articles.
		outState.putInt(SKEY_PAGE, currentPage);
		outState.putBoolean(SKEY_HASMORE, hasMore);
		} catch(Throwable e) {
			App.log().error(this,e);
		}
	}
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden)
			try {
				loadAds();
			} catch (Exception e) {
				App.log().warn(this, e);
			}
	}
	
	public void loadAds() {
		// The ad is created once per start, and only for a category with an ad zone.
		if(!adsLoaded && StringUtils.isNotEmpty(category.getAdZone())){
			adsLoaded = true;
			AdManager.create(bottomAd, category.getAdZone(),"Bottom");
		}
	}
	
	@Override
	public void onStop() {
		// Reset so the ad is created again the next time the fragment is shown after stopping.
		adsLoaded = false;
		super.onStop();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			try {
			currentPage = savedInstanceState.getInt(SKEY_PAGE);
			hasMore = savedInstanceState.getBoolean(SKEY_HASMORE);
			// The restored page is overwritten with 0, so the list reloads from the first page, and
			// more pages may follow it.
			currentPage = 0;
			hasMore = true;
			loadArticles();
			} catch(Exception e) {
				App.log().error(this,e);
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		App.log().debug(this, "getUserVisibleHint: %s dataSource.size(): %s currentPage: %s",getUserVisibleHint(),dataSource.size(),currentPage);	
		// On resume, a visible fragment with nothing loaded loads page 1; otherwise the view is
		// only redrawn.
		if (getUserVisibleHint() && currentPage == 0){
			loadArticles();
		} else {
			getView().invalidate();
		}
	}
	
	@Override
	public void onResults(Collection res) {
		super.onResults(res);
	}
	
	public void loadArticles() {
		try {
			if (startLoading()) {
				App.log().debug(this, "loadArticles %s", category != null ? category.getName() : "{null}");
				// Exceptions are routed to onError, which clears the loading flag so later loads
				// can run.
				category.getArticles(currentPage + 1, true, this);
			} else {
				App.log().debug(this, "loadArticles ignored - already loading %s", category != null ? category.getName() : "{null}");
			}
		} catch (Exception e) {
			onError(e);
		}
	}
	

	/**
	 * Ignores hasMore, since a refresh starts again from page 1; it still does nothing while a
	 * request is in flight.
	 */
	public void refresh() {
		try {
			if (!loading) {
				loading = true;
				isRefreshing = true;
				setState(AsyncFeedbackView.FeedbackState.Loading);
				category.getArticles(1, false, this);
			}
		} catch (Exception e) {
			onError(e);
		}
	}

	private void loadingFinished() {
		loading = false;
		// Also ends the pull-to-refresh animation.
		pulltoRefresh.onRefreshComplete();
	}
	

	/**
	 * Returns false while a request is running or after the last page; otherwise it claims the
	 * loading flag and shows the loading state.
	 */
	protected boolean startLoading() {
		if (loading || !hasMore) {
			return false;
		}
		loading = true;
		setState(AsyncFeedbackView.FeedbackState.Loading);
		return true;
	}
	
	
	
	@Override
	public void onResult(final EntityList<Article> result) {

		ArrayList<Article> articles = result.getEntities();
		
		loadingFinished();

		setState(AsyncFeedbackView.FeedbackState.Hidden);

		
		
		// A page shorter than the page size means there are no further pages, after a refresh too.
		hasMore = result.getEntities().size() == result.getPageSize().intValue();

		// A refresh replaces all data with page 1, so currentPage is 1.
		if (isRefreshing) {
			isRefreshing = false;
			
			dataSource.update(articles);
			currentPage = 1;
			if (dataSource.size() == 0) {
				setState(AsyncFeedbackView.FeedbackState.Empty);
			}

		} else {
			// Appended pages take their number from the result, so the next loadArticles asks for
			// the page after it.
			currentPage = result.getPageNo();

			adapter.getCount();

			dataSource.addAll(articles);

			// Once no more pages remain, only pull-from-start stays enabled, and the empty state
			// shows only when page 1 itself returned nothing.
			if (!hasMore || result.getEntities().size() == 0) {
				
					pulltoRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					if (currentPage == 1 && result.getEntities().size() == 0) {
						setState(AsyncFeedbackView.FeedbackState.Empty);
					}
				
			} else if (currentPage > 1) {
			}
		}
		
		// The view may already be gone when a late result arrives, so it is checked before
		// redrawing.
		if(getView() != null)
			getView().invalidate();

	}
	
	@Override
	public void onError(Throwable error) {
		super.onError(error);
		// Clears both flags so the next load or refresh can start.
		loadingFinished();
		isRefreshing = false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Loads the next page if the pull-from-end gesture fires.
		loadArticles();
	}

	

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		try {
			final Article article = dataSource.get(position);
	
			FragmentViewActivity.Builder frag = new FragmentViewActivity.Builder();
			
			// A video opens a web view and a gallery a gallery view; other types open a pager over the
			// category's articles.
			if (article.getType().intValue() == CmsArticleType.VIDEO) {
				
				frag.setFragmentClass(ArticleWebView.class).setTitle(article.getTitle())
				.setArgs(createArticleWebViewArgs().setArticle(article).bundle());
				
			} else if (article.getType().intValue() == CmsArticleType.GALLERY) {
	
				frag.setFragmentClass(GalleryView.class).setTitle(article.getTitle())
				.setArgs(new GalleryView.Builder().setArticle(article).bundle());
	
			} else {
				
				if (category != null) {
						
					// Passes the pager a window of at most 50 articles around the clicked one.
					// With 120 items and a click at 70, maxDiff is 25, so the window is 45 to 95.
					// With a click at 10, the window is 0 to 50.
					int startPos = 0;
						int endPos = dataSource.data().size();
						int itemCount = endPos;
						int currentPos = dataSource.data().indexOf(article);
						int maxSize = 50;
						int maxDiff = maxSize / 2;
						
						if (currentPos > maxDiff) {
							startPos = currentPos - maxDiff;
							endPos = Math.min(itemCount, currentPos + maxDiff);
						} else {
							startPos = 0;
							endPos = Math.min(itemCount, maxSize);
						}
						
						
						// The pager gets the category, the selected article id, the window of
						// articles and shared web-view arguments.
						frag.setFragmentClass(ArticleViewPager.class).setTitle(category.getName())
						.setArgs(new ArticleViewPager.Builder().setCategory(category.getId())
								.setSelected(article.getArticleId())
								.articles(new ArrayList<Article>(dataSource.data().subList(startPos, endPos))).articleWebViewArgs(createArticleWebViewArgs().bundle())
								.bundle());

				} else {
					// With no category there is no list to page through, so the article opens
					// alone in a web view.
					frag.setFragmentClass(ArticleWebView.class).setTitle(article.getTitle())
					.setArgs(createArticleWebViewArgs().setArticle(article).bundle());
				}
						
			
			}
			
			frag.start(getActivity());
		
		} catch(Throwable t) {
			// Any failure is logged and nothing opens.
			App.log().error(this,t);
		}

	}

	protected ArticleWebView.Builder createArticleWebViewArgs() {
		// Copies the stored web-view arguments into a new Bundle, so the builder's changes leave
		// the fragment's arguments unchanged. The category's ad zone fills the ad URL only when
		// those arguments have none.
		ArticleWebView.Builder webView = new ArticleWebView.Builder(args().articleWebViewArgs() == null ? null : new Bundle(args().articleWebViewArgs()));
		if(category != null && StringUtils.isNotEmpty(category.getAdZone()) &&  StringUtils.isEmpty(webView.adUrl()))
			webView.adUrl(category.getAdZone());
		return webView;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	
	@Override
	public boolean showFeedbackAsOverlay() {
		// Feedback overlays the grid once any article has loaded.
		return dataSource.size() > 0;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroyView() {
		// Detaches the adapter and all listeners and destroys the data source before the view goes
		// away.
		pulltoRefresh.setAdapter(null);
		pulltoRefresh.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<GridView>)null);
		pulltoRefresh.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<GridView>)null);
		pulltoRefresh.setOnItemClickListener(null);
		dataSource.onDestroy();
		super.onDestroyView();
	}
	
}
