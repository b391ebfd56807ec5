/*
 * Shows a category's articles as swipeable pages, one fragment per article, and grows the list a
 * page at a time as the reader reaches its end. afterViewCreated reads the arguments Builder and
 * either wraps passed-in articles as a ready result or asks the category for page 1, whose answer
 * also arrives in onResult. onResult either replaces the list and sets a new Adapter, or appends a
 * later page and notifies the existing one. onPageSelected records the position and the selected
 * article id, and onPageScrollStateChanged uses that position on settling to decide whether to
 * fetch the next page. The isCMSDataCallback and loadingMore flags, shared across these callbacks,
 * choose append versus replace and stop repeat requests.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.Callback;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsEvents;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.CmsApp;

import java.util.ArrayList;

@Layout(name = "article_viewpager")
public class ArticleViewPager extends Fragment implements Callback<EntityList<Article>>, ViewPager.OnPageChangeListener {

    /**
     * Event key fired each time the adapter builds a page, with a CreateEventArgs describing that
     * page.
     */
    private static final String EVENT_CREATE_ITEM = ArticleViewPager.class.getName() + ".create-item";

    @InjectView(name = "pager")
    ViewPager viewPager;
    /**
     * Backing list for the Adapter; getCount reads its size, so each change here is followed by
     * setAdapter or notifyDataSetChanged in onResult.
     */
    ArrayList<Article> articles = new ArrayList<Article>();
    private CmsCategory category;
    /**
     * True while results come from the category service rather than from passed-in articles;
     * onResult appends only when this is set and the list already holds items.
     */
    private boolean isCMSDataCallback = false;

    /**
     * Last selected page index, written by onPageSelected and read when scrolling settles.
     */
    private int currentPos = 0;
    /** Set while a further page is requested, so settling again does not ask for it twice. */
    private boolean loadingMore = false;

    /**
     * Builds one article fragment per position from the current articles list; as a state adapter
     * it may drop and recreate pages, calling getItem again for them.
     */
    class Adapter extends FragmentStatePagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Each page gets its own copy of the shared web view arguments rather than the same
            // Bundle object held in args.
            ArticleTemplateView.Builder webView
                    = new ArticleTemplateView.Builder(args
                    .articleWebViewArgs() == null ? null : new Bundle(args.articleWebViewArgs()))
                    .setArticle(articles.get(position))
                    .setCategoryId(args.getCategory())
                    .setStandAlone(false);


            App.log().debug(ArticleViewPager.this, "creating article fragment %s - %s",
                    position, articles.get(position).getTitle());

            // The category ad zone is only a fallback: it is applied when the category has one and
            // the web view arguments did not already give an ad URL.
            if (category != null && StringUtils.isNotEmpty(category.getAdZone())
                    && StringUtils.isEmpty(webView.adUrl())) {
                webView.adUrl(category.getAdZone());
            }

            // Fired before the fragment is built, so listeners get the article, this pager and the
            // position, e.g. 3 for the fourth page.
            App.events().trigger(EVENT_CREATE_ITEM,
                    new CreateEventArgs(articles.get(position), ArticleViewPager.this, position));

            return webView.build();
        }

        @Override
        public int getCount() {
            return articles.size();
        }

    }

    /**
     * Wrapper over this fragment's arguments, holding the category id, selected article id,
     * single-article flag and the current page number.
     */
    private Builder args;

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        // Set before anything else here, since onResult and the page callbacks all read it.
        args = new Builder(getArguments());
        viewPager.setOnPageChangeListener(this);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        this.category = CmsApp.config().category(args.getCategory());

        // Articles passed in by the caller are deserialized from the arguments; this is null or
        // empty when none were given.
        articles = args.articles();

        // Passed-in articles are wrapped as a one-page EntityList and handed to onResult at once,
        // so the same path sets the adapter and selection; e.g. 5 articles give page 1, page size
        // 5, total 5.
        if (articles != null && articles.size() > 0) {
            EntityList<Article> list = new EntityList<Article>();
            list.setEntities(articles);
            list.setPageNo(1);
            list.setPageSize(articles.size());
            list.setTotalEntities(articles.size());
            isCMSDataCallback = false;
            onResult(list);
        } else {
            // With no passed-in articles and no known category nothing is fetched and no adapter
            // is set.
            if (category != null) {
                isCMSDataCallback = true;
                // The list is null or empty at this point, so the result for page 1 takes the
                // replace branch in onResult even though the flag is set.
                category.getArticles(1, true, this);
            }
        }
    }

    @Override
    public void onResult(EntityList<Article> result) {
        loadingMore = false;
        // Append case: a later page from the category is added to the loaded list and the existing
        // adapter is refreshed, so the reader stays on the current page.
        if (isCMSDataCallback && articles != null && articles.size() > 0) {
            articles.addAll(result.getEntities());
            viewPager.getAdapter().notifyDataSetChanged();
        } else {
            articles = result.getEntities();

            // In single-article mode only one entry survives: the article whose id matches the
            // selection, or the first one when nothing is selected. If a selection is set but not
            // found, the list ends up empty and the pager shows no pages.
            if (args.loadSingleArticle()) {
                if (articles.size() > 0) {
                    articles = new ArrayList<Article>();

                    if (StringUtils.isNotEmpty(args.getSelected())) {
                        String id = args.getSelected();
                        for (Article a : result.getEntities()) {
                            if (id.equals(a.getArticleId())) {
                                articles.add(a);
                                break;
                            }
                        }

                    } else {
                        articles.add(result.getEntities().get(0));
                    }
                }
            }

            // A new Adapter is set on every replace, so the pager rebuilds all pages from the new
            // list.
            viewPager.setAdapter(new Adapter(getChildFragmentManager()));
            scrollToArticle(args.getSelected());
        }
    }

    /**
     * Finds the first article with the given id and selects its page 300 ms later through the
     * pager's message queue; with no match the current page is left as it is.
     */
    public void scrollToArticle(String articleId) {
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getArticleId().equals(articleId)) {
                final int pos = i;
                App.log().debug(this, "Selecting article %s", pos);
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        App.log().debug(ArticleViewPager.this, "Selecting article %s", pos);
                        viewPager.setCurrentItem(pos);
                    }
                }, 300);

                break;
            }
        }
    }

    /**
     * As in onResult, loadingMore is cleared so that settling at the end can try the fetch again
     * after a failure.
     */
    @Override
    public void onError(Throwable error) {
        loadingMore = false;
        Ui.toast("failed to load articles");
        App.log().error(this, error);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // Positions 0 to 9 give page 1 and 10 to 19 give page 2. The stored page is then
                // increased by one before the next fetch.
                int adjustedPageNum = (int) Math.ceil((currentPos + 1) / 10.0);
                args.setCurrentPage(adjustedPageNum);

                // Reaching the last loaded article of a category requests the next page, once
                // while it is pending. A single article, or articles of no category, get no more.
                if (currentPos >= articles.size() - 1 && category != null && !args.loadSingleArticle() && !loadingMore) {
                    loadingMore = true;
                    App.log().info(this, "ArticleViewPager SCROLL_STATE_IDLE - Time to load more articles, Curr page: %s ,%s", args.getCurrentPage(), "");
                    // Makes onResult append the coming page to the loaded list instead of
                    // replacing it.
                    isCMSDataCallback = true;
                    // Trace: with 20 loaded articles and the reader on position 19, the stored
                    // page is 2 from above and page 3 is requested here.
                    args.setCurrentPage(args.getCurrentPage() + 1);
                    category.getArticles(args.getCurrentPage(), true, this);
                    //when we reached end of page, load more page.
                }

                App.log().info(this, "ArticleViewPager SCROLL_STATE_IDLE  , Article Count: %s, Current Position: %s, Current Article: %s ", articles.size(), currentPos, args.getSelected());


                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    /**
     * Called by the pager for each newly selected page: sets the activity title to the category
     * name, stores the article id as the selection so a later replace in onResult scrolls back to
     * it, and announces the view event. Any exception inside is logged and not rethrown.
     */
    @Override
    public void onPageSelected(int pos) {
        try {
            this.currentPos = pos;
            getActivity().setTitle(category.getName());
            App.log().info(this, "article view %s", articles.get(pos).getTitle());
            args.setSelected(articles.get(pos).getArticleId());
            App.events().trigger(CmsEvents.Article.View, articles.get(pos));
        } catch (Exception e) {
            App.log().error(this, e);
        }
    }

    /**
     * Payload for EVENT_CREATE_ITEM; position stays -1 when built with the empty constructor.
     */
    public static class CreateEventArgs {
        public ArticleViewPager view;
        public Article article;
        public int position = -1;

        public CreateEventArgs() {

        }

        public CreateEventArgs(Article article, ArticleViewPager view, int position) {
            this.article = article;
            this.view = view;
            this.position = position;
        }
    }

    /**
     * Typed access to the fragment arguments Bundle; an article list is kept as one serialized
     * string under KEY_ARTICLES.
     */
    public static class Builder extends Fragment.Builder<ArticleViewPager> {

        private static final String KEY_ARTICLES = "articles";
        private static final String KEY_CAT_ID = "category";
        private static final String KEY_SINGLE = "single";
        private static final String KEY_SEL = "selected";
        private static final String KEY_WEBVIEWARGS = "articleWebViewArgs";
        private static final String KEY_CURRENTPAGE = "currentpage";

        public Builder(Bundle b) {
            super(b);
        }

        public Builder() {

        }

        /**
         * Reverses articles(ArrayList) by deserializing the stored string as a list of Article.
         */
        public ArrayList<Article> articles() {
            String s = bundle.getString(KEY_ARTICLES);
            return (ArrayList<Article>) App.deserialize(s, App.listof(Article.class));
        }

        public Builder articles(ArrayList<Article> articles) {
            bundle.putString(KEY_ARTICLES, App.serialize(articles));
            return this;
        }

        public Builder setCurrentPage(int page) {
            bundle.putInt(KEY_CURRENTPAGE, page);
            return this;
        }

        /**
         * Returns 0 when no page has been stored yet, since Bundle.getInt defaults to 0.
         */
        public int getCurrentPage() {
            return bundle.getInt(KEY_CURRENTPAGE);
        }

        public Builder setCategory(String id) {
            bundle.putString(KEY_CAT_ID, id);
            return this;
        }

        public Builder setSelected(String articleId) {
            bundle.putString(KEY_SEL, articleId);
            return this;
        }

        public String getCategory() {
            return bundle.getString(KEY_CAT_ID);
        }

        public String getSelected() {
            return bundle.getString(KEY_SEL);
        }

        public Bundle articleWebViewArgs() {
            return bundle.getBundle(KEY_WEBVIEWARGS);
        }

        public Builder articleWebViewArgs(Bundle b) {
            bundle.putBundle(KEY_WEBVIEWARGS, b);
            return this;
        }

        /**
         * When the flag was never set, single-article mode follows the global setting and is on
         * only when article swipe navigation is turned off.
         */
        public boolean loadSingleArticle() {
            return bundle.getBoolean(KEY_SINGLE, !CollectionSettings.articleSwipeNavigation());
        }

        public Builder loadSingleArticle(boolean b) {
            bundle.putBoolean(KEY_SINGLE, b);
            return this;
        }

    }

}
