/*
 * Shows one CMS article in a WebView fragment. By article type it loads a video URL (rewritten to
 * a YouTube embed where possible), a timeline embed, a soundslide page, a locally bound HTML
 * template, or the article's own web page. Arguments live in a Bundle wrapped by the nested
 * Builder. doLoadArticle runs once, from view creation or the visibility hint, fetching the
 * article by id when only an id was given, then hands it to loadArticle. Template pages call back
 * through the App JavaScript bridge, which loadRemote detaches before any remote page loads.
 */
package com.miritix.ui.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.Callback;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.ads.AdManager;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsArticleType;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsFeaturedAd;
import com.miritix.cms.CmsMetaArticleType;
import com.miritix.rest.SimpleCallback;
import com.miritix.services.Article;
import com.miritix.services.ArticleBody;
import com.miritix.services.ArticleImage;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;
import com.miritix.services.RelatedArticle;
import com.miritix.ui.CmsApp;
import com.miritix.ui.DateFormatting;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;
import com.miritix.ui.WebBrowser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Layout(name = "article_webview")
public class ArticleWebView extends ArticleFragment {

    /**
     * Injected from the article_webview layout, so it is null until the view exists; doLoadArticle
     * checks for that.
     */
    @InjectView(name = "webview")
    protected WebView webView;

    /**
     * Progress view shown while an article is fetched by id, and hidden again on both success and
     * error.
     */
    @InjectView(name = "loading")
    View loadingView;

    /**
     * Container that AdManager fills in onResume when the arguments carry an ad URL.
     */
    @InjectView(name = "bottomAd")
    View bottomAd;

    static Pattern timelineArticlePattern = Pattern.compile("src=[\"'](http.*?embed\\.verite\\.co/timeline/?.*?)['\"]");

    /**
     * Kept so the clients installed on the WebView stay referenced by the fragment.
     */
    private WebClient webClient;
    private WebChrome webChrome;

    /**
     * Makes the bottom ad load at most once per fragment instance, even though onResume runs many
     * times.
     */
    boolean adsLoaded = false;
    /**
     * Guards doLoadArticle so the article loads once, even though both afterViewCreated and
     * setUserVisibleHint call it.
     */
    boolean loaded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

    /**
     * Typed view over the fragment's argument Bundle. Each setter writes one key and returns this
     * for chaining, and each getter reads it back with its own default.
     */
    public static class Builder extends com.miritix.app.Fragment.Builder<ArticleWebView> {

        /**
         * Cache of the deserialized article, so repeated getArticle calls parse the serialized
         * form only once per Builder.
         */
        private Article article;
        private static final String KEY_ARTICLE = "article";
        private static final String KEY_ARTICLE_ID = "articleId";
        private static final String KEY_CATID = "categoryId";
        private static final String KEY_PAGE_TEMPLATE = "usePageTemplate";

        private static final String KEY_STAND_ALONE = "standAlone";

        private static final String KEY_PGNO = "pgNo";
        private static final String KEY_PGSZ = "pageSize";
        private static final String KEY_RELATED = "related";
        private static final String KEY_FEATURED_AD = "featuredAd";
        private static final String KEY_COMMENTS_ENABLED = "commentsEnabled";
        private static final String KEY_SHARE_ENABLED = "shareEnabled";
        private static final String KEY_ADURL = "adUrl";
        private static final String KEY_SHOWKEYWORDS = "showKeywords";
        private static final String KEY_DATE_STAMP_ENABLED = "dateStampEnabled";

        /**
         * A new Builder starts as stand-alone; the Bundle constructor below keeps whatever flag
         * the wrapped Bundle already holds.
         */
        public Builder() {
            setStandAlone(true);
        }

        public boolean isStandAlone() {
            return bundle.getBoolean(KEY_STAND_ALONE);
        }

        public Builder setStandAlone(boolean s) {
            bundle.putBoolean(KEY_STAND_ALONE, s);
            return this;
        }

        /**
         * Returns null when no article was stored, which doLoadArticle treats as a request to
         * fetch by articleId.
         */
        public Article getArticle() {
            if (article != null) return article;
            article = App.deserialize(bundle.getString(KEY_ARTICLE), Article.class);
            return article;
        }

        /**
         * Stores the article both as a live reference and serialized in the Bundle, so it survives
         * fragment recreation.
         */
        public Builder setArticle(Article article) {
            this.article = article;
            bundle.putString(KEY_ARTICLE, App.serialize(article));
            return this;
        }

        public String getCategoryId() {
            return bundle.getString(KEY_CATID);
        }


        public Builder setCategoryId(String catId) {
            bundle.putString(KEY_CATID, catId);
            return this;
        }

        /**
         * Defaults to -1 when unset; the templates hide the page counter for any value not above
         * zero.
         */
        public int getPageNo() {
            return bundle.getInt(KEY_PGNO, -1);
        }

        public Builder setPageNo(int pgNo) {
            bundle.putInt(KEY_PGNO, pgNo);
            return this;
        }

        public int getPageSize() {
            return bundle.getInt(KEY_PGSZ, -1);
        }

        public Builder setPageSize(int pgSize) {
            bundle.putInt(KEY_PGSZ, pgSize);
            return this;
        }

        /**
         * Related articles, the featured ad, comments, sharing, keywords and the date stamp all
         * default to enabled when their key is absent.
         */
        public boolean relatedEnabled() {
            return bundle.getBoolean(KEY_RELATED, true);
        }

        public Builder relatedEnabled(boolean enabled) {
            bundle.putBoolean(KEY_RELATED, enabled);
            return this;
        }

        public boolean featuredAdEnabled() {
            return bundle.getBoolean(KEY_FEATURED_AD, true);
        }

        public Builder featuredAdEnabled(boolean enabled) {
            bundle.putBoolean(KEY_FEATURED_AD, enabled);
            return this;
        }

        public boolean commentsEnabled() {
            return bundle.getBoolean(KEY_COMMENTS_ENABLED, true);
        }

        public Builder commentsEnabled(boolean enabled) {
            bundle.putBoolean(KEY_COMMENTS_ENABLED, enabled);
            return this;
        }

        public boolean shareEnabled() {
            return bundle.getBoolean(KEY_SHARE_ENABLED, true);
        }

        public Builder shareEnabled(boolean enabled) {
            bundle.putBoolean(KEY_SHARE_ENABLED, enabled);
            return this;
        }

        /**
         * Without an explicit value this falls back to the app configuration, read at each call
         * rather than fixed when the Builder is created.
         */
        public boolean usePageTemplate() {
            return bundle.getBoolean(KEY_PAGE_TEMPLATE, CmsApp.config().getUseNewArticleTemplate());
        }

        public Builder usePageTemplate(boolean enabled) {
            bundle.putBoolean(KEY_PAGE_TEMPLATE, enabled);
            return this;
        }

        public String articleId() {
            return bundle.getString(KEY_ARTICLE_ID);
        }

        public Builder articleId(String articleId) {
            bundle.putString(KEY_ARTICLE_ID, articleId);
            return this;
        }

        /**
         * Wraps an existing argument Bundle, for reading back what another Builder wrote.
         */
        public Builder(Bundle b) {
            super(b);
        }

        public String adUrl() {
            return bundle.getString(KEY_ADURL);
        }

        public Builder adUrl(String adUrl) {
            bundle.putString(KEY_ADURL, adUrl);
            return this;
        }

        public boolean showKeywords() {
            return bundle.getBoolean(KEY_SHOWKEYWORDS, true);
        }

        public Builder showKeywords(boolean show) {
            bundle.putBoolean(KEY_SHOWKEYWORDS, show);
            return this;
        }

        public Builder dateStampEnabled(boolean dateStampEnabled) {
            bundle.putBoolean(KEY_DATE_STAMP_ENABLED, dateStampEnabled);
            return this;

        }

        public boolean dateStampEnabled() {
            return bundle.getBoolean(KEY_DATE_STAMP_ENABLED, true);
        }

    }

    /**
     * Narrows the inherited arguments object to this Builder, relying on getBuilderClass returning
     * Builder.class.
     */
    public Builder args() {
        return (Builder) super.args();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void afterViewCreated(View v) {
        // Configures the WebView before any content loads. Scripts are enabled because the
        // templates and the App bridge need them, and image loading follows the app setting.
        super.afterViewCreated(v);

        final WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBlockNetworkImage(!CmsApp.config().loadArticleImages());

        // Only non-phone devices get a wide viewport for template pages; stand-alone timelines
        // switch it on themselves.
        if (!CmsApp.config().isPhone())
            webSettings.setUseWideViewPort(true);

        // Exposes this fragment's @JavascriptInterface methods to page script as window.App.
        webView.addJavascriptInterface(this, "App");
        webView.setWebChromeClient(webChrome = new WebChrome());
        webView.setWebViewClient(webClient = new WebClient());

        // The WebView now exists, so a load deferred by an earlier visibility hint can proceed
        // here.
        doLoadArticle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the action bar in landscape and shows it in portrait; this assumes the host is a
        // com.miritix.app.Activity.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((com.miritix.app.Activity) getActivity()).getSupportActionBar().hide();
        } else {
            ((com.miritix.app.Activity) getActivity()).getSupportActionBar().show();
        }
    }

    /*
        used by javascript for openings links contained inside our article
     */
    @JavascriptInterface
    public void openArticle(String articleId) {
        // Fetches the linked article by id and opens it in a new stand-alone screen. It passes on
        // this fragment's page-template choice so the new screen renders the same way.
        try {
            Ui.show(loadingView);
            Cms.instance().articleService().getArticle(articleId, new app.Callback<Article>() {
                @Override
                public void onResult(Article article) {

                    new FragmentViewActivity.Builder().
                            setFragmentClass(ArticleWebView.class).
                            setArgs(new ArticleWebView.Builder().setArticle(article).setStandAlone(true).
                                    usePageTemplate(args().usePageTemplate()).bundle()).
                            start(getActivity());

                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable error) {
                    App.log().error(ArticleWebView.this, error);
                    loadingView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Failures are logged rather than thrown back into page script.
            App.log().error(this, e);
        }
    }

    /*
        used by javascript for openings links contained inside our article
     */
    @JavascriptInterface
    public void openKeyword(String group, String keyword) {
        try {
            // Opens a keyword search screen titled "group - keyword", for example "Topics -
            // Elections".
            new FragmentViewActivity.Builder()
                    .setTitle(group + " - " + keyword)
                    .setFragmentClass(KeywordSearchView.class)
                    .setArgs(new KeywordSearchView.Builder().group(group).keyword(keyword).bundle()).start(getActivity());
        } catch (Exception e) {
            App.log().error(this, e);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Called for every visibility change, visible or not; the loaded flag and the null-view
        // check in doLoadArticle make only the first call after view creation do any work.
        doLoadArticle();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the WebView together with the fragment, matching the pause in onPause.
        webView.onResume();
        if (!adsLoaded && StringUtils.isNotEmpty(args().adUrl())) {
            adsLoaded = true;
            AdManager.create(bottomAd, args().adUrl());
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        webView.onPause();
    }

    /**
     * Runs the first load. When no article object was passed but an id was, it fetches
     * asynchronously and dispatches on the result; otherwise it dispatches the stored article
     * directly. loaded is set before the fetch, so a failed fetch is not retried.
     */
    private void doLoadArticle() {
        try {
            if (!loaded && webView != null) {
                loaded = true;

                if (args().getArticle() == null && StringUtils.isNotEmpty(args().articleId())) {
                    try {
                        Ui.show(loadingView);
                        Cms.instance().articleService().getArticle(args().articleId(), new app.Callback<Article>() {
                            @Override
                            public void onResult(Article article) {
                                // The article is recorded on the fragment before rendering, since
                                // later steps such as onLiveUpdate and WebClient read getArticle.
                                setArticle(article);
                                loadArticle(article);
                                loadingView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Throwable error) {
                                App.log().error(ArticleWebView.this, error);
                                loadingView.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        App.log().error(this, e);
                    }
                } else {
                    setArticle(args().getArticle());
                    loadArticle(args().getArticle());
                }
            }
        } catch (Exception e) {
            App.log().error(this, e);
        }

    }

    /**
     * Dispatches on content. VIDEO goes to the video loader. Any other type first tries the
     * timeline, then the soundslide path, and each of those stops the chain when it succeeds. A
     * META article linked to another article renders that article, recursively, or falls back to
     * the news renderer when the lookup returns null. Everything else goes to loadNewsArticle.
     */
    protected void loadArticle(final Article article) {
        setArticle(article);
        if (article.getType() == CmsArticleType.VIDEO) {

            loadVideoArticle(article);

        } else if (!tryLoadTimelineArticle(article) && !tryLoadSoundSlideArticle(article)) {
            if (article.getType() == CmsArticleType.META) {

                if (article.getMetaArticleAssociationType() == CmsMetaArticleType.Article) {
                    Cms.instance().articleService().getArticle(article.getMetaArticleAssociatedId().toString(), new SimpleCallback<Article>() {
                        @Override
                        public void onResult(Article result) {
                            if (result != null) {
                                loadArticle(result);
                            } else {
                                loadNewsArticle(article);
                            }
                        }
                    });
                } else {
                    loadNewsArticle(article);
                }

            } else {
                loadNewsArticle(article);
            }
        }

    }

    /**
     * Any article with a non-null "path" extended property counts as a soundslide and is loaded
     * remotely as is, whatever its suffix.
     */
    public boolean tryLoadSoundSlideArticle(Article article) {
        boolean soundslideArticleLoaded = false;

        if (article.getExtendedProperties() != null && article.getExtendedProperties().get("path") != null) {

            String path = article.getExtendedProperties().get("path");

            if (path.endsWith("soundslider.swf")) {

                // For example .../show/soundslider.swf becomes .../show/index.html; String.replace
                // changes every occurrence in the path.
                path = path.replace("soundslider.swf", "index.html");
            }

            loadRemote(path);

            soundslideArticleLoaded = true;
        }

        return soundslideArticleLoaded;
    }

    /**
     * Returns true only when the body contains a timeline src.
     */
    private boolean tryLoadTimelineArticle(Article article) {

        boolean timeLineArticle = false;

        // An article with no body, such as a link article, is no timeline.
        Matcher timeLineMatcher = timelineArticlePattern.matcher(article.getBody() == null ? "" : article.getBody());

        if (timeLineMatcher.find()) {

            timeLineArticle = true;

            // Strips width and height query pairs. For example ...?source=x&width=600&height=400
            // becomes ...?source=x, leaving the embed to size itself.
            String url = timeLineMatcher.group(1)
                    .replaceAll("[&]?width=\\d+", "")
                    .replaceAll("[&]?height=\\d+", "");

            // A stand-alone screen opens the timeline page directly. An embedded one instead shows
            // a local launcher card with title, thumbnail, page counter and age; the card's script
            // can call App.launchStandAlone to open the full screen.
            if (args().isStandAlone()) {
                webView.getSettings().setUseWideViewPort(true);
                loadRemote(url);
            } else {
                Map<String, String> vars = new HashMap<>();

                vars.put("title", article.getTitle());
                vars.put("pageNo_class", args().getPageNo() > 0 ? "" : "hidden");
                // Formats as "3 of 10"; with the defaults it reads "-1 of -1", but pageNo_class
                // then hides it.
                vars.put("pageNo", String.format("%s of %s", args().getPageNo(), args().getPageSize()));
                vars.put("image", article.getThumbnailURL());
                vars.put("pubdate", DateFormatting.timeAgo(article.getDisplayDate()));

                String html = StringUtils.applyTemplate(getTimelineLauncherTemplate(), vars);

                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
            }

        }

        return timeLineArticle;
    }

    /**
     * Fetches the first multimedia item of the article, and plays its URL as a YouTube embed when
     * the host is YouTube and the URL is not already an embed, otherwise as given.
     */
    protected void loadVideoArticle(final Article article) {

        Cms.instance().articleService().getMultiMediaItem(article.getArticleId(), 1, new Callback<EntityList<GalleryItem>>() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onResult(EntityList<GalleryItem> result) {

                // Hardware layers are available only from Honeycomb on; older devices keep the
                // default layer type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                // A video with no item has nothing to play, and shows the error page.
                if (result.getEntities().isEmpty()) {
                    onError(null);
                    return;
                }
                GalleryItem galleryItem = result.getEntities().get(0);
                Uri videoUrl = Uri.parse(galleryItem.getUrl());

                App.log().debug(ArticleWebView.this, "loading video article %s", videoUrl);

                boolean isyoutube = false;

                if (videoUrl.getHost() != null && (videoUrl.getHost().contains("youtube.") || videoUrl.getHost().contains("youtu.be"))) {
                    isyoutube = true;
                }

                // Takes the video id from the v query parameter first (watch?v=abc becomes
                // embed/abc), then from the last path segment (youtu.be/abc becomes embed/abc).
                // When neither is present the original URL is loaded unchanged.
                if (isyoutube && !videoUrl.toString().contains("embed")) {

                    if (StringUtils.isNotEmpty(videoUrl.getQueryParameter("v"))) {
                        App.log().debug(ArticleWebView.this, "rewriting video url (v) %s", "https://www.youtube.com/embed/" + videoUrl.getQueryParameter("v"));
                        loadYoutubeVideo(videoUrl.getQueryParameter("v"), article, galleryItem);
                        return;
                    } else {
                        List<String> ps = videoUrl.getPathSegments();
                        if (ps != null && ps.size() > 0 && StringUtils.isNotEmpty(ps.get(ps.size() - 1))) {
                            App.log().debug(ArticleWebView.this, "rewriting video url (path) %s", "https://www.youtube.com/embed/" + "https://www.youtube.com/embed/" + ps.get(ps.size() - 1));
                            loadYoutubeVideo(ps.get(ps.size() - 1), article, galleryItem);
                            return;
                        }
                    }
                }

                loadRemote(videoUrl.toString());
            }

            @Override
            public void onError(Throwable error) {
                // Loads the literal text ERROR into the view, both for fetch failures and for an
                // empty item list.
                webView.loadData("ERROR", "text/text", "utf8");
            }
        });
    }

    /**
     * Builds the embed URL from the id alone; the article and gallery item are not used here.
     */
    protected void loadYoutubeVideo(String videoUrl, Article article, GalleryItem gallery) {
        loadRemote("https://www.youtube.com/embed/" + videoUrl);
    }

    /**
     * A remote page loads without the App bridge, whose methods only the app's own templates may
     * call.
     */
    private void loadRemote(String url) {
        // Removed before every remote load so no outside page gets the bridge. Template loads go
        // through loadDataWithBaseURL instead and keep it.
        webView.removeJavascriptInterface("App");
        webView.loadUrl(url);
    }

    /**
     * Called from the timeline launcher card. It opens the current article stand-alone with the
     * default template setting, since usePageTemplate is not copied here.
     */
    @JavascriptInterface
    public void launchStandAlone() {
        new FragmentViewActivity.Builder()
                .setFragmentClass(ArticleWebView.class)
                .setArgs(new ArticleWebView.Builder().setArticle(getArticle()).setStandAlone(true).bundle()).start(getActivity());
    }

    @Override
    protected void onLiveUpdate(ArticleBody body) {
        App.log().debug(this, "refreshing article body of live article");
        getArticle().setBody(body.getBody());
        loadNewsArticle(getArticle());
    }

    @SuppressLint("NewApi")
    protected void loadNewsArticle(final Article article) {

        // Only NEWS articles with a body or at least one image are rendered from a template. A
        // META article with an associated URL loads that URL, and anything else loads its article
        // URL.
        if (article.getType() == CmsArticleType.NEWS
                && (!StringUtils.isEmpty(article.getBody()) || (article.getImages() != null && article.getImages().size() != 0))) {

            try {
                // Before the first layout the measured width is 0, and bindPageTemplate divides by
                // it. The listener re-enters this method once the view has a size, then
                // unregisters itself so it runs only once.
                if (webView.getMeasuredWidth() < 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // wait for the first layout so the template can use the real width
                    webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            loadNewsArticle(article);
                            webView.removeOnLayoutChangeListener(this);
                        }
                    });
                } else {

                    String html = null;

                    // The page template needs Honeycomb for the width wait above, so older devices
                    // always use the news template.
                    if (args().usePageTemplate() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        html = bindPageTemplate(article);
                    } else {
                        html = bindNewsTemplate(article);
                    }

                    // The asset base URL lets relative links in the template resolve against
                    // bundled assets.
                    webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);

                    // Runs 500 ms after the load starts, giving the page time to define setRelated
                    // and setFeaturedAd before they are called through javascript: URLs.
                    Ui.runLater(new Runnable() {
                        @Override
                        public void run() {

                            if (args().relatedEnabled()) {
                                Cms.instance().articleService().related(article.getArticleId(), new Callback<ArrayList<RelatedArticle>>() {
                                    @Override
                                    public void onResult(ArrayList<RelatedArticle> result) {
                                        // The related list is serialized straight into the call,
                                        // so setRelated receives it as a script literal.
                                        webView.loadUrl(String.format("javascript:setRelated( %s )", App.serialize(result)));
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        App.log().debug(ArticleWebView.this, "no related articles: %s", error.getMessage());
                                    }
                                });
                            }

                            if (args().featuredAdEnabled()) {
                                // The featured ad comes from the category given in the arguments;
                                // an unknown or absent category id skips it.
                                final CmsCategory cat = CmsApp.config().category(args().getCategoryId());
                                if (cat != null) {
                                    cat.getFeaturedAd(new Callback<CmsFeaturedAd>() {
                                        @Override
                                        public void onResult(CmsFeaturedAd result) {
                                            if (result != null) {
                                                // Both fields pass through jsString, so quotes and
                                                // markup characters inside them cannot end the
                                                // string literal early.
                                                webView.loadUrl(String.format(
                                                        "javascript:setFeaturedAd( { url: %s, text: %s} )",
                                                        jsString(result.url),
                                                        jsString(result.text)));

                                            }
                                        }

                                        @Override
                                        public void onError(Throwable error) {

                                        }
                                    });
                                }
                            }
                        }
                    }, 500);
                }
            } catch (Exception e) {
                // Any failure while binding or loading falls back to the article's mobile web
                // page.
                App.log().error(this, e);
                loadRemote(article.getMobileURL());
            }

        } else if (article.getType() == CmsArticleType.META && StringUtils.isNotEmpty(article.getMetaArticleAssociatedURL())) {
            loadRemote(article.getMetaArticleAssociatedURL());
        } else {
            loadRemote(article.getArticleURL());
        }


    }

    /**
     * Fills the news template's placeholders. *_class values are either "" or "hidden", so the
     * template can hide the image, author, source, date and page counter. Only the first image is
     * used.
     */
    protected String bindNewsTemplate(Article article) {

        App.log().debug(this, "bind news template: %s", article.getTitle());
        Map<String, String> vars = new HashMap<>();

        vars.put("title", article.getTitle());
        vars.put("orientation", article.getTitle());
        vars.put("pageNo_class", args().getPageNo() > 0 ? "" : "hidden");
        vars.put("pageNo", String.format("%s of %s", args().getPageNo(), args().getPageSize()));


        boolean hasImages = (article.getImages() != null && article.getImages().size() > 0);

        vars.put("img_class", hasImages ? "" : "hidden");
        vars.put("image", hasImages ? article.getImages().get(0).getUrl() : "");
        vars.put("caption", hasImages ? article.getImages().get(0).getCaption() : "");
        vars.put("author_class", StringUtils.isNotEmpty(article.getAuthor()) ? "" : "hidden");
        vars.put("author", article.getAuthor());
        vars.put("pubdate", DateFormatting.timeAgo(article.getDisplayDate()));
        vars.put("pubdate_class", args().dateStampEnabled() ? "" : "hidden");

        vars.put("source_class", StringUtils.isNotEmpty(article.getSource()) ? "" : "hidden");
        vars.put("source", article.getSource());
        vars.put("body", article.getBody());

        // Unlike the *_class values, the keyword block is hidden through an inline CSS value.
        String hidden = "display:none";

        if (args().showKeywords() && article.getKeywords() != null && article.getKeywords().size() > 0) {


            vars.put("showkeywords", "");

            // Builds one list item per keyword across all groups. Each onclick calls
            // App.openKeyword(group, keyword) with values quoted by jsString, then HTML-encoded
            // for the attribute.
            StringBuilder keywords = new StringBuilder("<ul>");

            for (Map.Entry<String, ArrayList<String>> group : article.getKeywords().entrySet()) {
                for (String kw : group.getValue()) {
                    keywords.append(String.format("<li onclick='%s'>%s</li>",
                            TextUtils.htmlEncode("javascript:App.openKeyword(" + jsString(group.getKey()) + "," + jsString(kw) + ")"),
                            TextUtils.htmlEncode(String.valueOf(kw))));

                }
            }
            keywords.append("</ul>");

            vars.put("keywords", keywords.toString());
        } else {
            App.log().debug(this, "no keywords disabled? %s", !args().showKeywords());
            vars.put("showkeywords", hidden);
        }

        return StringUtils.applyTemplate(getNewsTemplate(), vars);
    }

    /**
     * Fills the page template's upper-case placeholders. Each *_DISPLAY value is either "" or
     * display:none, and image sizes are scaled to the view width. Only the first image is used.
     */
    protected String bindPageTemplate(Article article) {

        App.log().debug(this, "bind page template: %s", article.getTitle());
        Map<String, String> vars = new HashMap<>();

        String hidden = "display:none";

        if (article.getImages() != null && article.getImages().size() > 0) {
            ArticleImage img = article.getImages().get(0);

            // Ratio of the image's width to the view width in dp. For example, a 1200 by 800 image
            // in a view that pxToDp reports as 360 dp gives scale 3.33, so it is emitted as 360 by
            // 240.
            float scale = ((float) img.getWidth() / Units.pxToDp(webView.getMeasuredWidth()));
            App.log().debug(this, "img scale: %s h:%s w:%s hs:%s ws:%s deviceWidth:%s unscaledWidth: %s",
                    scale, img.getHeight(), img.getWidth(), img.getHeight() / scale, img.getWidth() / scale,
                    Units.pxToDp(webView.getMeasuredWidth()), webView.getMeasuredWidth());

            vars.put("INSERT_ARTICLE_IMAGE", img.getUrl());
            vars.put("ARTICLE_IMAGE_WIDTH", img.getWidth() / scale + "");
            vars.put("ARTICLE_IMAGE_HEIGHT", img.getHeight() / scale + "");

            if (StringUtils.isNotEmpty(img.getCaption())) {
                vars.put("INSERT_IMAGE_CAPTION", img.getCaption());
                vars.put("IMAGE_CAPTION_DISPLAY", "");
            } else {
                vars.put("IMAGE_CAPTION_DISPLAY", hidden);
            }
        } else {
            // Without images, only the display flags are set; INSERT_ARTICLE_IMAGE and the size
            // keys are left out of the map.
            vars.put("IMAGE_CAPTION_DISPLAY", hidden);
            vars.put("IMAGE_DISPLAY", hidden);
        }

        vars.put("PUBLICATION_DATE", DateFormatting.timeAgo(article.getDisplayDate()));
        vars.put("PUBLICATION_DATE_DISPLAY", args().dateStampEnabled() ? "" : hidden);

        if (StringUtils.isNotEmpty(article.getSource())) {
            vars.put("SOURCE", article.getSource());
            vars.put("SOURCE_DISPLAY", "");
        } else {
            vars.put("SOURCE_DISPLAY", hidden);
        }

        if (StringUtils.isNotEmpty(article.getAuthor())) {
            vars.put("AUTHOR", article.getAuthor());
            vars.put("AUTHOR_DISPLAY", "");
        } else {
            vars.put("AUTHOR_DISPLAY", hidden);
        }

        // Title and body fall back to an empty string so that a null is never put into the map.
        if (StringUtils.isNotEmpty(article.getTitle())) {
            vars.put("STORY_TITLE", article.getTitle());
        } else {
            vars.put("STORY_TITLE", "");
        }

        if (StringUtils.isNotEmpty(article.getBody())) {
            vars.put("STORY_BODY", article.getBody());
        } else {
            vars.put("STORY_BODY", "");
        }

        if (args().showKeywords() && article.getKeywords() != null && article.getKeywords().size() > 0) {

            vars.put("KEYWORDS_DISPLAY", "");

            StringBuilder keywords = new StringBuilder("<ul>");

            for (Map.Entry<String, ArrayList<String>> group : article.getKeywords().entrySet()) {
                for (String kw : group.getValue()) {
                    // Same keyword list as the news template, but as anchors whose href carries
                    // the App.openKeyword call.
                    keywords.append(String.format("<li><a href='%s'>%s</a></li>",
                            TextUtils.htmlEncode("javascript:App.openKeyword(" + jsString(group.getKey()) + "," + jsString(kw) + ")"),
                            TextUtils.htmlEncode(String.valueOf(kw))));

                }
            }
            keywords.append("</ul>");

            vars.put("KEYWORDS", keywords.toString());
        } else {
            App.log().debug(this, "no keywords disabled? %s", !args().showKeywords());
            vars.put("KEYWORDS_DISPLAY", hidden);
        }

        return StringUtils.applyTemplate(getPageTemplate(), vars);
    }

    private static String jsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '"' || c == '\'') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '%' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /**
     * Templates are read from raw resources on first use and kept in static fields, shared by
     * every instance for the life of the process.
     */
    static String newsTemplate;
    static String pageTemplate;
    static String timelineLauncherTemplate;

    private String getNewsTemplate() {
        if (newsTemplate == null) {
            // Inlines the script and style resources into the article template, so the page needs
            // nothing beyond its asset base URL.
            newsTemplate = App.raw(R.raw.article)
                    .replace("{{scripts}}", App.raw(R.raw.article_scripts))
                    .replace("{{styles}}", App.raw(R.raw.article_style));

            App.log().debug(this, newsTemplate);
        }

        return newsTemplate;
    }

    private String getPageTemplate() {
        if (pageTemplate == null) {
            pageTemplate = App.raw(R.raw.page_template);
            pageTemplate = pageTemplate.replace("{{STYLE_SHEET}}", App.raw(R.raw.page_template_styles));
        }

        return pageTemplate;
    }

    private String getTimelineLauncherTemplate() {
        if (timelineLauncherTemplate == null) {
            timelineLauncherTemplate = App.raw(R.raw.timeline_launcher);
        }

        return timelineLauncherTemplate;
    }

    /**
     * Follows each load to tell redirects from user navigation. onPageStarted clears
     * loadingFinished, and a URL override during a load sets redirect. onPageFinished either marks
     * the load finished or clears redirect. Only after a finished, non-redirected load does
     * useBrowserForExternalUrls switch on, and only for non-stand-alone fragments.
     */
    class WebClient extends WebViewClient {

        private boolean loadingFinished;
        private boolean redirect;
        private boolean useBrowserForExternalUrls;

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            App.log().error(this, "failed to load url: " + failingUrl + " error: " + description);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            App.log().debug(this, "shouldOverrideUrlLoading: %s", url);

            if (!loadingFinished) {
                redirect = true;
            }

            App.log().debug(this, "shouldOverrideUrlLoading: %s, loadingFinished:%s, redirect:%s", url, loadingFinished, redirect);

            // Once enabled, any http link other than the article's own URL opens a separate
            // browser screen, and true keeps the WebView where it is.
            if (useBrowserForExternalUrls && url.startsWith("http") && !url.equalsIgnoreCase(getArticle().getArticleURL())) {


                new FragmentViewActivity.Builder()
                        .setFragmentClass(WebBrowser.class)
                        .setTitle("Back")
                        .setArgs(new WebBrowser.Builder().url(url).bundle()).start(getActivity());

                loadingFinished = false;
            } else {
                // A remote page followed in place gets no App bridge either.
                if (url.startsWith("http")) view.removeJavascriptInterface("App");
                // Delegates to the default handling; when it declines to override, loadingFinished
                // is set to true.
                boolean overridden = super.shouldOverrideUrlLoading(view, url);
                loadingFinished = !overridden;
                return overridden;
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            App.log().debug(this, "onPageStarted - %s", url);
            loadingFinished = false;
        }

        //Loading finished and redirect check started
        @Override
        public void onPageFinished(WebView view, String url) {

            App.log().debug(this, "onPageFinished - %s", url);

            // For a load with no redirect, for example one page start and one finish, the load is
            // marked finished and the external-link rule is applied. After a redirect the flag is
            // only cleared, ready for the next page.
            if (!redirect) {
                loadingFinished = true;
            }

            if (loadingFinished && !redirect) {
                useBrowserForExternalUrls = !args().isStandAlone();
                App.log().debug(this, "pageFinished Loading - useBrowserForExternalUrls:%s", useBrowserForExternalUrls);
            } else {
                redirect = false;
            }

            super.onPageFinished(view, url);
        }
    }

    /**
     * Forwards page console output to the app log as level, source line and message. Returning
     * true marks each message as handled.
     */
    static class WebChrome extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            App.log().info(this, "%s(ln:%s): %s",
                    consoleMessage.messageLevel(),
                    consoleMessage.lineNumber(),
                    consoleMessage.message());

            return true;

        }
    }


    /**
     * Sharing and comments come from the arguments, both enabled unless a Builder turned them off.
     */
    @Override
    public boolean shareEnabled() {
        return args().shareEnabled();
    }

    @Override
    public boolean commentsEnabled() {
        return args().commentsEnabled();
    }
}
