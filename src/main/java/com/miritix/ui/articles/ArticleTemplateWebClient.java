/*
 * Routes a WebView's requests for the local app host to native handling and leaves every other
 * request to the default WebViewClient behaviour. Paths on that host are matched in order. Open
 * and liveUpdates API calls are dispatched through WebApi to the abstract methods, and other API
 * calls block until WebApi supplies a resource. Remaining app paths are served from bundled
 * resources, and image requests can be blanked when blocking is on. Subclasses supply what each
 * navigation action does, and link clicks are offered to the native app first.
 */
package com.miritix.ui.articles;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.Callback;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.ui.WebViewUrlUtils;
import com.taldato.articletemplates.RequestContext;
import com.taldato.articletemplates.WebApi;

import java.lang.ref.WeakReference;

public abstract class ArticleTemplateWebClient extends WebViewClient {

    private final Activity activity;

    /**
     * Off by default; when on, png, jpg, gif and jpeg requests on the local host get an empty
     * response instead of loading.
     */
    private boolean blockImages = false;

    public boolean isBlockImages() {
        return blockImages;
    }

    public void setBlockImages(boolean blockImages) {
        this.blockImages = blockImages;
    }

    public ArticleTemplateWebClient(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        App.log().error(this, "failed to load url: " + failingUrl + " error: " + description);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {

        App.log().debug(this, "shouldInterceptRequest url: %s", url);

        try {
            // Only URLs on the local app host are handled here; the prefix is removed, so the rest
            // is a path such as /app/... plus any query and fragment.
            if (url.startsWith("http://local.app")) {
                url = url.replace("http://local.app", "");

                long start = System.currentTimeMillis();

                App.log().debug(this, "intercepting app url: %s", url);

                String path = url;
                // The fragment and then the query are cut off to get the bare path used for
                // matching, while the full url is kept for reading parameters; for example,
                // /app/api/open?id=5#top gives the path /app/api/open.
                int hashIndex = url.indexOf('#');
                if (hashIndex > 0) {
                    path = path.substring(0, hashIndex);
                }
                int queryIndex = path.indexOf('?');
                if (queryIndex > 0) {
                    path = path.substring(0, queryIndex);
                }

                // For navigation calls, WebApi reports the action through the callback, and null
                // is returned so the WebView carries on with its default loading.
                if (path.startsWith("/app/api/open") || path.startsWith("/app/api/liveUpdates")) {

                    RequestContext ctx = new RequestContext(path, new Ui.Callback(activity) {
                        @Override
                        public void success(Object obj) {
                            // Only ApiAction results are acted on, and each is marked handled
                            // before dispatch; start is captured from the enclosing call, so each
                            // perf log gives the time from interception to that handler's return.
                            if(obj instanceof WebApi.ApiAction) {
                                WebApi.ApiAction action = (WebApi.ApiAction) obj;
                                action.setHandled(true);
                                switch (action.getType()) {
                                    case Article:
                                        openArticle(action.getObjectId());
                                        App.log().debug("x-perf", "openArticle %s", System.currentTimeMillis()-start);
                                        break;
                                    case Gallery:
                                        openGallery(action.getObjectId());
                                        App.log().debug("x-perf", "openGallery %s", System.currentTimeMillis()-start);
                                        break;
                                    case Keyword:
                                        // Keyword actions carry a keyword and a group, so the
                                        // action is cast to the keyword subtype to read them.
                                        WebApi.KeywordAction kw = (WebApi.KeywordAction) action;
                                        openKeyword(kw.getKeyword(), kw.getGroup());
                                        App.log().debug("x-perf", "openKeyword %s", System.currentTimeMillis()-start);
                                        break;
                                    case LiveUpdateRefresh:
                                        App.log().debug(this, "api.LiveUpdateRefresh");
                                        refreshLiveUpdateArticle(action.getObjectId());
                                        App.log().debug("x-perf", "refreshLiveUpdateArticle %s", System.currentTimeMillis()-start);
                                        break;
                                    case ViewComments:
                                        openComments(action.getObjectId());
                                        App.log().debug("x-perf", "openComments %s", System.currentTimeMillis()-start);
                                        break;
                                }
                            }
                        }
                        @Override
                        public void failure(Throwable error) {
                            App.log().error(WebApi.class, error);
                        }
                    });
                    // Every query parameter of the full url becomes a named argument on the
                    // context before processing.
                    Uri uri = Uri.parse(url);
                    for (String p : uri.getQueryParameterNames()) {
                        ctx.setArg(p, uri.getQueryParameter(p));
                    }
                    WebApi.process(ctx);
                    return null;
                } else if (path.startsWith("/app/api")) {

                    App.log().debug(this, "intercepting app api: %s  ", url);

                    final ArticleTemplateView.ResourceCb cb = new ArticleTemplateView.ResourceCb();
                    // The async context holds the WebView only weakly, so a pending JavaScript
                    // callback does not keep the view alive.
                    RequestContext ctx = new AsyncRequestContext(path, cb, view);
                    Uri uri = Uri.parse(url);
                    for (String p : uri.getQueryParameterNames()) {
                        ctx.setArg(p, uri.getQueryParameter(p));
                    }
                    WebApi.process(ctx);

                    cb.waitForResponse();

                    App.log().debug("x-perf", "WebApi.process %s,%s", System.currentTimeMillis()-start, url);

                    App.log().debug(this, "api response: %s: %s %s", url, cb.isSuccess(), cb.resource);
                    return cb.resource;

                } else if (path.startsWith("/app/")) {
                    /*
                     ** load raw resource for asset files at: app/
                     */
                    String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                    // The MIME type comes from the extension, with js, ttf and css forced to fixed
                    // types; for example, /app/main.css is served as text/css.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if ("js".equalsIgnoreCase(extension)) {
                        mimeType = "text/javascript";
                    }
                    if ("ttf".equalsIgnoreCase(extension)) {
                        mimeType = "font/ttf";
                    }
                    if ("css".equalsIgnoreCase(extension)) {
                        mimeType = "text/css";
                    }
                    App.log().debug(this, "intercepting app res: %s    mime: %s     ext:%s", path, mimeType, extension);

                    App.log().debug("x-perf", "before WebResourceResponse %s,%s", System.currentTimeMillis()-start, path);

                    // The path is read as a classpath resource relative to WebApi's class; a
                    // missing file gives a null stream.
                    return new WebResourceResponse(mimeType, "UTF-8", WebApi.class.getResourceAsStream(path));
                } else if (isBlockImages()) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    // Blocked images get a response with a null body, so nothing is fetched for
                    // them.
                    if ("png".equalsIgnoreCase(extension) ||
                            "jpg".equalsIgnoreCase(extension) ||
                            "gif".equalsIgnoreCase(extension) ||
                            "jpeg".equalsIgnoreCase(extension)) {
                        return new WebResourceResponse(mimeType, "UTF-8", null);
                    }
                }
            }
        }
        catch(Exception e){
            // Any exception in the steps above is printed, and the request falls through to the
            // default handling below.
            e.printStackTrace();
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Links the native-app helper accepts are consumed here and are not loaded in the WebView.
        if (WebViewUrlUtils.forwardToNativeApp(url, view.getContext())) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * The navigation methods below are called from the API callback with the action's ids;
     * subclasses decide what each one does.
     */
    public abstract void refreshLiveUpdateArticle(String objectId);

    public abstract void openComments(String objectId);

    public abstract void openKeyword(String keyword, String group);

    public abstract void openGallery(String galleryId);

    public abstract void openArticle(String articleId);

    /**
     * Marks its context async and delivers each result as a JavaScript call in the WebView.
     */
    public static class AsyncRequestContext extends RequestContext {

        private final WeakReference<WebView> webViewRef;

        public AsyncRequestContext(String path, Callback cb, WebView view) {
            super(path, cb);
            setAsync(true);
            this.webViewRef = new WeakReference<WebView>(view);
        }

        @Override
        protected void executeAsyncCallback(final String cb, final Object result) {
            Ui.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebView view = webViewRef.get();
                    // If the WebView has already been collected, the callback is dropped and only
                    // logged.
                    if (view != null) {
                        App.log().debug(this, "javascript:" + cb + "(" + App.serialize(result) + ")");
                        view.loadUrl("javascript:" + cb + "(" + App.serialize(result) + ")");
                    } else {
                        App.log().debug(this, "executeAsyncCallback failed webview was null - cb: %s", cb);
                    }
                }
            });

        }
    }
}
