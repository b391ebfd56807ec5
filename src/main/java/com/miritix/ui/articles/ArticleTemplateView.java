/*
 * Shows one article in a WebView fragment. After the views are injected, afterViewCreated
 * configures the WebView and installs the nested WebClient and WebChrome. On the first start the
 * article is taken from the fragment arguments or fetched by id. ArticleTemplateManager then turns
 * it, on a pool thread, into either HTML or a redirect URL for the view. Failed loads switch to
 * bundled asset pages whose script can call retry through a JavaScript bridge. Popup windows are
 * handed over by event bus to a TempBrowser screen, and Builder keeps every option in the
 * fragment's Bundle.
 */
package com.miritix.ui.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.Callback;
import app.EventBus;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.ThreadPoolManager;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.Cms;
import com.miritix.errors.OfflineError;
import com.miritix.services.Article;
import com.miritix.ui.Analytics;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.GalleryView;
import com.miritix.ui.R;
import com.miritix.ui.WebBrowser;
import com.miritix.web.WebViewLifecycleAdapter;
import com.taldato.articletemplates.ArticleTemplateManager;
import com.taldato.articletemplates.TemplateResult;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.UUID;

import retrofit.RetrofitError;

/**
 * The fields below hold state that the fragment's callbacks and its two nested clients share, so
 * the clients read and change the fragment's article, loading view and custom view directly.
 */
@Layout(name = "article_webview")
public class ArticleTemplateView extends Fragment {

    /**
     * Base URL for template HTML given to loadDataWithBaseURL, so relative links and the page
     * origin resolve against this http origin instead of a data or blank origin.
     */
    public static final String AppDomain = "http://local.app/";
    /**
     * Concatenating a Class uses its toString, so the value starts with "class " followed by the
     * fully qualified class name and then ".request_transfer".
     */
    public static String EVENT_REQUEST_TRANSFER = ArticleTemplateView.class + ".request_transfer";

    /**
     * The article now shown; null until arguments supply one or a server fetch succeeds, and read
     * by the menu, the web client's handlers and error analytics.
     */
    Article article;
    /**
     * Set by the first loadArticle call that finds a web view, so later onStart calls do not
     * reload; reloadPage and the live-update refresh do not check it.
     */
    boolean loaded = false;

    @InjectView(name = "bottomAd")
    View bottomAd;
    @InjectView(name = "webview")
    WebView webView;
    @InjectView(name = "loading")
    View loadingView;
    @InjectView(name = "customViewContainer")
    ViewGroup customViewContainer;
    /**
     * Non-null exactly while WebChrome shows a fullscreen view; inCustomView reports it and
     * onShowCustomView uses it to turn down a second request.
     */
    View customView;
    /**
     * Both clients are created in afterViewCreated; hideCustomView and applyTemplate dereference
     * them, so they must not run before the view exists.
     */
    private WebChrome webChrome;
    private WebClient webClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called; setArticle invalidates the menu so it
        // is rebuilt once an article is known.
        setHasOptionsMenu(true);
    }

    /**
     * Runs once the injected views are set, so webView, loadingView and bottomAd are non-null
     * here. Settings are applied first, then the clients, then the lifecycle listeners.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(false);
        // Multiple-window support together with automatic window opening makes the WebView ask
        // WebChrome.onCreateWindow for window.open and target-blank links, instead of loading them
        // in place.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Only non-phone configurations honour the page's viewport width; phones keep the default
        // viewport.
        if (!CmsApp.config().isPhone())
            webSettings.setUseWideViewPort(true);

        // These setters exist only from Jelly Bean. Pages may still load files, but a file URL page
        // may not read other files or other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        // The stored font size name is turned into an enum constant; a name that matches no
        // constant makes valueOf throw IllegalArgumentException here.
        CollectionSettings.ArticleFontSize fontSize = CollectionSettings.ArticleFontSize.valueOf(CollectionSettings.articleFontSize());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // setTextZoom takes a percentage, where 100 is the normal text size.
            webSettings.setTextZoom(fontSize.getValue());
        } else {
            // Older APIs only offer discrete text sizes; any constant other than these three
            // leaves the default size in place.
            switch (fontSize) {
                case Smaller:
                    webSettings.setTextSize(WebSettings.TextSize.SMALLER);
                    break;
                case Normal:
                    webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                    break;
                case Larger:
                    webSettings.setTextSize(WebSettings.TextSize.LARGER);
                    break;
            }
        }


        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every resource is fetched from the network and never served from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Each client is kept in a field as it is installed, so the rest of the fragment works on
        // the same instances the WebView calls.
        webView.setWebChromeClient(webChrome = new WebChrome());
        webView.setWebViewClient(webClient = new WebClient());

        // Blocks images when the user setting to show images is off.
        webClient.setBlockImages(!CollectionSettings.showImages());
        addLifecycleListener(new WebViewLifecycleAdapter(webView));
        // The ad zone uses the ad URL from the fragment arguments; it may be null when no ad URL
        // was given. It is added once the view is injected, so the zone has its view.
        addLifecycleListener(
                new AdLifecycle()
                        .addZone(bottomAd, args().adUrl()));
    }

    /**
     * loadArticle runs on every start, but the loaded flag lets only the first call that has a web
     * view do anything.
     */
    @Override
    public void onStart() {
        super.onStart();
        CollectionSettings.init();
        loadArticle();
    }

    /**
     * Leaving fullscreen on stop removes the custom view and makes the web view visible again for
     * when the user returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (inCustomView()) {
            hideCustomView();
        }
    }

    public boolean inCustomView() {
        return (customView != null);
    }

    /**
     * Uses the chrome client's own teardown path; it does nothing when no custom view is shown,
     * because onHideCustomView returns early on a null customView.
     */
    public void hideCustomView() {
        webChrome.onHideCustomView();
    }

    /**
     * Picks the source of the article: an article id with no serialized article means a server
     * fetch; otherwise the serialized argument is shown directly, null included when neither was
     * given. Exceptions are logged, so a failed start does not crash the fragment.
     */
    private void loadArticle() {
        App.log().debug(this, "loadArticle ");
        try {
            // A null webView leaves loaded false, so a later onStart tries again.
            if (!loaded && webView != null) {
                loaded = true;

                if (args().getArticle() == null && StringUtils.isNotEmpty(args().articleId())) {
                    loadArticleFromServer(args().articleId());
                } else {
                    setArticle(args().getArticle());
                    applyTemplate(args().getArticle());
                }
            }
        } catch (Exception ex) {
            App.log().error(this, ex);
        }

    }

    /**
     * Asynchronous fetch shared by the first load, retry, reloadPage and live-update refreshes. On
     * success it shows the article and templates it; on failure it hides the spinner and loads an
     * error page on the UI thread.
     */
    private void loadArticleFromServer(String articleId) {
        try {
            Cms.instance().articleService().
                    getArticle(articleId, new Ui.Callback<Article>(getActivity()) {
                        @Override
                        public void success(final Article article) {
                            setArticle(article);
                            applyTemplate(article);
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void failure(final Throwable error) {
                            App.log().error(ArticleTemplateView.this, error);
                            loadingView.setVisibility(View.GONE);
                            // This code needs to run on the UI Thread.
                            Runnable showError = new Runnable() {
                                @Override
                                public void run() {
                                    loadErrorMessage(error);
                                }
                            };
                            ArticleTemplateView.this.getActivity().runOnUiThread(showError);
                        }
                    });
        } catch (Exception ex) {
            App.log().error(this, ex);
        }
    }

    /**
     * Picks an asset page by error class and records an analytics event with the current title, or
     * null. Timeouts are checked first, then the offline cases, then everything else. For example,
     * a RetrofitError whose cause is UnknownHostException loads offline.html and is tracked as
     * "Offline".
     */
    private void loadErrorMessage(Throwable error) {
        // Added before loadUrl because an injected interface is only visible to the page from its
        // next load; the error page's script calls retry through it.
        webView.addJavascriptInterface(this, "ArticleWebViewClient");
        String errorLabel;
        if (error instanceof SocketTimeoutException || (error instanceof RetrofitError && error.getCause() instanceof SocketTimeoutException)) {
            App.log().debug(this, "onError - timeout");
            webView.loadUrl("file:///android_asset/timeout.html");
            errorLabel = "Timeout";
        } else if (error instanceof OfflineError
                || error instanceof com.miritix.rest.OfflineError
                || error instanceof UnknownHostException
                || (error instanceof RetrofitError && error.getCause() instanceof UnknownHostException)) {
            App.log().debug(this, "onError - offline");
            webView.loadUrl("file:///android_asset/offline.html");
            errorLabel = "Offline";
        } else {
            App.log().error(this, error);
            webView.loadUrl("file:///android_asset/error.html");
            errorLabel = "Error";
        }
        Analytics.trackEvent("error", errorLabel, getArticle() != null ? getArticle().getTitle() : null);
    }

    /**
     * Called from page script through the bridge, on the WebView's bridge thread rather than the
     * main thread.
     */
    @JavascriptInterface
    public void retry() {
        App.log().debug(this, "reloadPage -js");
        reloadPage();
    }

    /**
     * Builds the page on the thread pool. A REDIRECT result is a URL loaded as it is; any other
     * type is HTML loaded under AppDomain. The timing log splits milliseconds without zero
     * padding, so 1234 ms prints "1.234 s" but 1045 ms prints "1.45 s".
     */
    public void applyTemplate(final Article article) {
        ThreadPoolManager.exec(new Runnable() {
            @Override
            public void run() {
                final long time = System.currentTimeMillis();
                ArticleTemplateManager
                        .getHtmlForArticle(article,
                                new Ui.Callback<TemplateResult>(getActivity()) {

                                    @Override
                                    public void success(TemplateResult result) {
                                        long diff = (System.currentTimeMillis() - time);
                                        App.log().debug(ArticleTemplateView.this, "Apply template time: %s.%s s  (type: %s)",
                                                (diff / 1000), (diff % 1000), result.getType().name());
                                        // Cleared before the load and set back to true right after
                                        // both load calls return; onPageFinished later sets it
                                        // from the stand-alone argument.
                                        webClient.useBrowserForExternalUrls = false;
                                        // The retry bridge is only for the error pages, so the
                                        // article and any page it redirects to load without it.
                                        webView.removeJavascriptInterface("ArticleWebViewClient");
                                        if (result.getType() == TemplateResult.Type.REDIRECT) {
                                            webView.loadUrl(result.getValue());
                                        } else {
                                            webView.loadDataWithBaseURL(AppDomain, result.getValue(),
                                                    "text/html",
                                                    "UTF-8", null);
                                        }
                                        webClient.useBrowserForExternalUrls = true;
                                    }

                                    @Override
                                    public void failure(final Throwable error) {
                                        App.log().error(ArticleTemplateView.this, error);
                                        loadingView.setVisibility(View.GONE);
                                        // This code needs to run on the UI Thread.
                                        Runnable showError = new Runnable() {
                                            @Override
                                            public void run() {
                                                loadErrorMessage(error);
                                            }
                                        };
                                        ArticleTemplateView.this.getActivity().runOnUiThread(showError);
                                    }
                                }, null);
            }
        });
    }

    /**
     * Turns the asynchronous Callback into a blocking one. The caller starts the request and then
     * calls waitForResponse. onResult or onError runs the subclass hook, marks the call done and
     * wakes the waiter. Only one waiter is woken, since notify is used. An interrupt ends the wait
     * without a result.
     */
    public static abstract class SyncCb<T> implements Callback<T> {
        /**
         * isWaiting is set by the waiter and hasExecuted by the result delivery, both under lock,
         * so neither side misses the other.
         */
        boolean isWaiting = false;
        boolean hasExecuted = false;
        /**
         * A private monitor, so outside code that synchronizes on the callback object cannot take
         * part in this handshake.
         */
        Object lock = new Object();

        /**
         * Written before the synchronized block in onResult and onError, so a waiter released
         * through the lock sees the final value.
         */
        private boolean success;

        public boolean isSuccess() {
            return success;
        }

        public void waitForResponse() {
            // If the result already arrived, wait is skipped, because the notify has already
            // happened and waiting would block forever. The check and the wait hold the lock under
            // which the result sets hasExecuted, so the result can't land between them.
            synchronized (lock) {
                if (!hasExecuted) {
                    try {
                        isWaiting = true;
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        @Override
        public final void onResult(T result) {
            // hasExecuted is set after the subclass hook, so a waiter that sees it or wakes sees the
            // final state.
            success = true;
            onResultSync(result);

            try {
                // Notify is sent only when someone announced a wait. A waiter that comes later
                // finds hasExecuted set under the same lock and does not wait.
                synchronized (lock) {
                    hasExecuted = true;
                    if (isWaiting) {
                        lock.notify();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public final void onError(Throwable error) {
            success = false;
            onErrorSync(error);

            try {
                synchronized (lock) {
                    hasExecuted = true;
                    if (isWaiting) {
                        lock.notify();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Runs on whatever thread delivers the result, before any waiter is released, so a waiter
         * can read what the hook stored.
         */
        public abstract void onResultSync(T result);

        public abstract void onErrorSync(Throwable error);
    }


    /**
     * Wraps a result as a JSON WebResourceResponse, serialized with App.serialize; on error the
     * body is the error's message. The caller reads resource after waitForResponse.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ResourceCb extends SyncCb {

        /**
         * Stays null until a hook builds a response.
         */
        public WebResourceResponse resource = null;

        @Override
        public void onResultSync(Object result) {
            try {
                resource =
                        new WebResourceResponse("application/json", "utf-8",
                                new ByteArrayInputStream(App.serialize(result).getBytes("utf-8")));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onErrorSync(Throwable error) {
            if (error != null)
                App.log().error(ResourceCb.class, error);
            try {
                resource =
                        new WebResourceResponse("application/json", "utf-8",
                                new ByteArrayInputStream(error.getMessage().getBytes("utf-8")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Tells user navigation apart from redirects that happen during a load. Once a page has
     * finished, http links other than the article's own URL open in a WebBrowser screen. It also
     * overrides the base client's hooks to open comments, keywords, galleries and related
     * articles.
     */
    class WebClient extends ArticleTemplateWebClient {

        /**
         * redirect is set when a URL is requested before the current page finished;
         * loadingFinished becomes true only when a page finishes with no pending redirect.
         */
        private boolean redirect;
        private boolean loadingFinished;
        private boolean useBrowserForExternalUrls;

        public WebClient() {
            super(ArticleTemplateView.this.getActivity());
        }

        @Override
        public void openComments(String objectId) {
            Analytics.trackEvent("articles", "viewComments", article.getTitle());
            new FragmentViewActivity.Builder()
                    .setFragmentClass(ArticleComments.class)
                    .setLayout(R.layout.activity_limited_width)
                    .setTitle(article.getTitle())
                    .setArgs(
                            new ArticleComments.Builder()
                                    .setArticle(article)
                                    .bundle())
                    .start(getActivity());
        }

        /**
         * Example: after a page has finished, a tap on an https link sets no redirect, passes
         * every check and opens WebBrowser, returning true so the view stays put. The same request
         * during a load sets redirect and goes to the base client, whose answer also sets
         * loadingFinished. The article's own URL, compared without case, always stays in the view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            App.log().debug(ArticleTemplateView.this, "shouldOverrideUrlLoading url: %s", url);
            if (!loadingFinished) {
                redirect = true;
            }
            App.log().debug(this, "shouldOverrideUrlLoading: %s, loadingFinished:%s, redirect:%s", url, loadingFinished, redirect);
            if (useBrowserForExternalUrls
                    && url.startsWith("http")
                    && !redirect
                    && !url.equalsIgnoreCase(getArticle().getArticleURL())) {
                // The screen is started through Ui.runOnUiThread instead of inside this callback.
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new FragmentViewActivity.Builder()
                                .setFragmentClass(WebBrowser.class)
                                .setTitle("Back")
                                .setArgs(new WebBrowser.Builder().url(url).bundle())
                                .start(getActivity());
                    }
                });
                // The view stays on the current page, so any later request before the next
                // onPageFinished counts as a redirect and is kept in the view.
                loadingFinished = false;
                return true;
            } else {
                boolean loadOverridden = super.shouldOverrideUrlLoading(view, url);
                loadingFinished = !loadOverridden;
                return loadOverridden;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            App.log().debug(this, "onPageStarted - %s", url);
            // Requests made while this page loads are treated as redirects.
            loadingFinished = false;
        }

        /**
         * Example: load A redirects to B. The redirect request sets redirect, and A's finish only
         * clears it; B's finish then sets loadingFinished and turns on external routing, unless
         * the screen is stand-alone.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Ui.hide(loadingView);
            App.log().debug(this, "onPageFinished - %s", url);
            if (!redirect) {
                loadingFinished = true;
            }

            if (loadingFinished && !redirect) {
                // Stand-alone screens keep external links inside their own web view; Builder's
                // no-argument constructor makes stand-alone the default.
                useBrowserForExternalUrls = !(args().isStandAlone());
                App.log().debug(this, "pageFinished Loading - useBrowserForExternalUrls:%s", useBrowserForExternalUrls);
            } else {
                redirect = false;
            }
            super.onPageFinished(view, url);
        }

        /**
         * Fetches again and applies the template again, without checking the loaded flag.
         */
        @Override
        public void refreshLiveUpdateArticle(String articleId) {
            App.log().debug(this, "refreshLiveUpdateArticle: loading from server");
            loadArticleFromServer(articleId);
        }

        /**
         * The listing screen's class and arguments come from KeywordSettings. Any exception, such
         * as a null keyword failing in toUpperCase, is logged instead of thrown.
         */
        @Override
        public void openKeyword(String keyword, String group) {
            try {
                new FragmentViewActivity.Builder()
                        .setTitle(keyword.toUpperCase())
                        .setLayout(R.layout.activity_limited_width)
                        .setFragmentClass(KeywordSettings.instance().listingViewClass())
                        .setArgs(KeywordSettings
                                .instance()
                                .listingViewArgs(group, keyword, article))
                        .start(getActivity());
            } catch (Exception ex) {
                App.log().error(this, ex);
            }
        }

        @Override
        public void openGallery(String articleId) {
            try {
                new FragmentViewActivity.Builder()
                        .setTitle(article.getTitle())
                        .setFragmentClass(GalleryView.class)
                        .setArgs(new GalleryView.Builder().setArticle(article).bundle())
                        .start(getActivity());
            } catch (Exception ex) {
                App.log().error(this, ex);
            }
        }

        /**
         * Shows the spinner, fetches the article, then opens it in a new stand-alone
         * ArticleTemplateView with this screen's page-template setting. The spinner is hidden on
         * both outcomes.
         */
        @Override
        public void openArticle(String articleId) {
            try {
                Ui.show(loadingView);
                Cms.instance()
                        .articleService()
                        .getArticle(articleId, new Callback<Article>() {
                            @Override
                            public void onResult(Article article) {
                                // Fallback icon, kept when any step of the category, section or
                                // logo lookup throws, for example when there is no category id.
                                String logo = "logo";
                                try {
                                    logo = CmsApp.config()
                                            .category(args().getCategoryId())
                                            .getSection()
                                            .getLogo();
                                } catch (Exception ex) {
                                }
                                new FragmentViewActivity.Builder()
                                        .setIcon(logo)
                                        .setFragmentClass(ArticleTemplateView.class)
                                        .setArgs(
                                                new ArticleTemplateView.Builder()
                                                        .setArticle(article)
                                                        .setStandAlone(true)
                                                        .usePageTemplate(args().usePageTemplate())
                                                        .bundle())
                                        .start(getActivity());
                                loadingView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Throwable error) {
                                App.log().error(ArticleTemplateView.this, error);
                                loadingView.setVisibility(View.GONE);
                            }
                        });
            } catch (Exception ex) {
                App.log().error(this, ex);
            }
        }
    }

    /**
     * The result does not depend on requestId: it is the class's toString followed by
     * ".transfer_completed", the same name for every request.
     */
    public static String EVENT_TRANSFER_COMPLETED(String requestEvent) {
        return ArticleTemplateView.class + ".transfer_completed";
    }

    /**
     * Always fetches from the server, preferring the articleId argument and then the serialized
     * article's id; it does nothing when neither is present.
     */
    public void reloadPage() {
        App.log().debug(this, "reloadPage ");
        if (StringUtils.isNotEmpty(args().articleId())) {
            loadArticleFromServer(args().articleId());
        } else if (args().getArticle() != null) {
            loadArticleFromServer(args().getArticle().getArticleId());
        }
    }


    /**
     * Logs page console output, swaps the web view for fullscreen custom views, lazily supplies a
     * video progress view and hands popup windows to TempBrowser.
     */
    class WebChrome extends WebChromeClient {
        private WebChromeClient.CustomViewCallback customViewCallback;
        private EventBus.Listener<WebView> transferListener;
        private View videoProgressView;


        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            App.log().info(this, "%s(ln:%s): %s",
                    consoleMessage.messageLevel(),
                    consoleMessage.lineNumber(),
                    consoleMessage.message());
            // Returning true marks the message as handled, so the WebView does not log it again.
            return true;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The orientation overload forwards here, so both entry points share one show path.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second custom view while one is shown is refused at once by telling its callback
            // it was hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (videoProgressView == null) {
                // Inflated once and reused; a null root means no parent layout params are applied.
                videoProgressView = LayoutInflater.from(getActivity()).inflate(R.layout.video_progress, null);
            }
            return videoProgressView;
        }

        @Override
        public void onHideCustomView() {
            // Teardown runs in reverse order of onShowCustomView. The callback is told last, then
            // customView is cleared so inCustomView turns false.
            super.onHideCustomView();
            if (customView == null)
                return;

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customViewCallback.onCustomViewHidden();

            customView = null;
        }

        /**
         * Creates a random request id, listens for an event named after it and starts TempBrowser
         * with that id. When TempBrowser publishes its WebView, the listener puts it into the
         * WebViewTransport carried by resultMsg and sends the message, which lets the WebView open
         * the new window in that view. Returning true tells the WebView a window is being created.
         * transferListener keeps only the most recent listener.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
            final String requestId = UUID.randomUUID().toString();


            transferListener = new EventBus.Listener<WebView>() {
                @Override
                public void onEvent(String event, WebView data) {
                    App.log().debug(ArticleTemplateView.class, "webview received");
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(data);
                    resultMsg.sendToTarget();
                    // Unregistering stops a repeated trigger of the same id from sending resultMsg
                    // twice.
                    App.events().un(requestId, this);
                    App.events().trigger(EVENT_TRANSFER_COMPLETED(requestId), "");
                }
            };

            App.events().on(requestId, transferListener);

            new FragmentViewActivity.Builder()
                    .setFragmentClass(TempBrowser.class)
                    .setArgs(new TempBrowser.Builder()
                            .requestId(requestId)
                            .bundle())
                    .start(getActivity());
            return true;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is built only when an article is known; setArticle invalidates it so a late
        // server fetch still gets a menu with the argument flags.
        if (getArticle() != null) {
            App.log().debug(this,"building article menu for %s",getArticle().getArticleId());
            new ArticleMenuBuilder(getArticle(), getActivity(), this)
                    .comments(args().commentsEnabled())
                    .share(args().shareEnabled())
                    .favourites(args().favouritesEnabled())
                    .build(menu);
        }
    }

    public Article getArticle() {
        return article;
    }

    /**
     * Stores the article, asks the activity to rebuild the menu and fires the base class's show
     * event; getActivity must be non-null here.
     */
    public void setArticle(Article article) {
        this.article = article;
        getActivity().supportInvalidateOptionsMenu();

        fireOnShowEvent();
    }

    //region BUILDER

    @Override
    public Class<?> getBuilderClass() {
        // The base class wraps the arguments in this type, and args() casts to it, so the two must
        // agree.
        return Builder.class;
    }

    @Override
    public Builder args() {
        return (Builder) super.args();
    }

    /**
     * Every option lives in the Bundle under a fixed key, and each reader supplies its own
     * default. The article is kept both as a serialized string and as a cached object.
     */
    public static class Builder extends Fragment.Builder<ArticleTemplateView> {

        private static final String KEY_PGNO = "pgNo";
        private static final String KEY_PGSZ = "pageSize";
        private static final String KEY_ARTICLE_ID = "articleId";
        private static final String KEY_SHOWKEYWORDS = "showKeywords";
        private static final String KEY_CATID = "categoryId";
        private static final String KEY_ARTICLE = "article";
        private static final String KEY_STAND_ALONE = "standAlone";
        private static final String KEY_RELATED = "related";
        private static final String KEY_FEATURED_AD = "featuredAd";
        private static final String KEY_COMMENTS_ENABLED = "commentsEnabled";
        private static final String KEY_SHARE_ENABLED = "shareEnabled";
        private static final String KEY_PAGE_TEMPLATE = "usePageTemplate";
        private static final String KEY_ADURL = "adUrl";
        private static final String KEY_DATE_STAMP_ENABLED = "dateStampEnabled";
        private static final String KEY_FAVOURITE_ENABLED ="favouritesEnabled" ;

        public Builder() {
            // Only the no-argument constructor defaults to stand-alone; Builder(Bundle) wraps an
            // existing bundle unchanged, where a missing key reads as false.
            setStandAlone(true);
        }

        public boolean isStandAlone() {
            return bundle.getBoolean(KEY_STAND_ALONE);
        }

        public Builder setStandAlone(boolean s) {
            bundle.putBoolean(KEY_STAND_ALONE, s);
            return this;
        }

        private Article article;

        /**
         * Deserializes once and caches it, so later calls return the same instance; changes to
         * that object are not written back to the bundle.
         */
        public Article getArticle() {

            if (this.article != null) {
                return this.article;
            } else {
                Article article = App.deserialize(bundle.getString(KEY_ARTICLE), Article.class);
                this.article = article; //cache
                return article;
            }
        }

        public Builder setArticle(Article article) {
            this.article = article;
            // Stores the object and its serialized form, so getArticle on this builder skips
            // deserializing.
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

        public int getPageNo() {
            // Returns -1 when no page number was set.
            return bundle.getInt(KEY_PGNO, -1);
        }

        public Builder setPageNo(int pgNo) {
            bundle.putInt(KEY_PGNO, pgNo);
            return this;
        }

        public int getPageSize() {
            // Returns -1 when no page size was set.
            return bundle.getInt(KEY_PGSZ, -1);
        }

        public Builder setPageSize(int pgSize) {
            bundle.putInt(KEY_PGSZ, pgSize);
            return this;
        }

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

        public boolean usePageTemplate() {
            // When unset, the value falls back to the app configuration.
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

        public Builder showKeywords(boolean showKeywords) {
            bundle.putBoolean(KEY_SHOWKEYWORDS, showKeywords);
            return this;
        }

        public Builder dateStampEnabled(boolean dateStampEnabled){
            bundle.putBoolean(KEY_DATE_STAMP_ENABLED,dateStampEnabled);
            return this;
        }

        public boolean dateStampEnabled(){
            return bundle.getBoolean(KEY_DATE_STAMP_ENABLED,true);
        }

        public boolean favouritesEnabled(){
            return bundle.getBoolean(KEY_FAVOURITE_ENABLED,true);
        }

        public Builder favouritesEnabled(boolean enabled){
            bundle.putBoolean(KEY_FAVOURITE_ENABLED,enabled);
            return this;
        }

    }

    //endregion

    public static class TempBrowser extends WebBrowser {

        /**
         * Set by the completion handler; since every request shares one completion event name, any
         * transfer's completion sets it.
         */
        boolean receivedTransfer = false;

        private EventBus.Listener transferCompletedHandler = new EventBus.Listener() {
            @Override
            public void onEvent(String event, Object data) {
                receivedTransfer = true;
            }
        };

        /**
         * Runs after the scheduled delay and writes an error page only if no completion arrived,
         * then unregisters the handler in both cases.
         */
        private Runnable showError = new Runnable() {
            @Override
            public void run() {
                if (!receivedTransfer) {
                    webView.loadDataWithBaseURL("http://local.app",
                            "<html><body><h1>An error occured please try again</h1></body></html>",
                            "text/html", "utf-8", null);
                }
                App.events().un(EVENT_TRANSFER_COMPLETED(args().requestId()), transferCompletedHandler);
            }
        };


        @Override
        public void onStart() {
            super.onStart();

            // The listener is registered before the trigger, so a completion delivered during the
            // trigger is not missed. The error check is scheduled before the trigger, so it runs
            // even if no one answers the request id.
            App.events().on(EVENT_TRANSFER_COMPLETED(args().requestId()), transferCompletedHandler);
            Ui.runLater(showError, 2000);
            // Publishes this screen's WebView under the request id, which the listener made in
            // WebChrome.onCreateWindow is waiting for.
            App.events().trigger(args().requestId(), getWebView());


        }

        @Override
        public Builder args() {
            return (Builder) super.args();
        }

        @Override
        public Class<?> getBuilderClass() {
            return Builder.class;
        }

        public static class Builder extends WebBrowser.Builder {

            private static final String KEY_REQUEST_ID = "requestId";

            public Builder() {
            }

            public Builder(Bundle bundle) {
                super(bundle);
            }

            /**
             * Reads the id that onCreateWindow put into the arguments; it is also the name of the
             * event that TempBrowser triggers.
             */
            public String requestId() {
                return getString(KEY_REQUEST_ID);
            }

            public Builder requestId(String id) {
                bundle.putString(KEY_REQUEST_ID, id);
                return this;
            }
        }
    }


}
