/*
 * Dispatches in-app API requests by path. The constructor builds a PathHandler chain with one
 * anonymous handler per route, each named by the prefix plus a route name. handleRequest forwards
 * every RequestContext to that chain. Data routes read ids from the context and call the CMS
 * asynchronously. They reply through the same context, wrapping the payload in a ResourceResponse
 * and, for async requests, also invoking the named callback. The open and refresh routes answer at
 * once with an ApiAction that describes the target. process() dispatches through a static default
 * instance, which setInstance can replace.
 */
package com.taldato.articletemplates;

import app.Callback;
import app.StringUtils;

import com.miritix.cms.Cms;
import com.miritix.rest.CallbackAdapter;
import com.miritix.services.Article;
import com.miritix.services.RelatedArticle;

import java.net.URL;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for implementing services under ${prefix}.
 *
 */
@SuppressWarnings("rawtypes")
public class WebApi implements RequestHandler {

    /**
     * Default prefix, giving routes such as /app/api/featuredAd and /app/api/open/article.
     */
    private static final String API_PREFIX = "/app/api/";
    private static final Logger log = LoggerFactory.getLogger(WebApi.class);
    /**
     * Created eagerly with the default prefix; instance() fails only after setInstance(null).
     */
    static WebApi _instance = new WebApi();
    private String prefix;

    public static WebApi instance() {
        if (_instance == null) {
            throw new RuntimeException("WebApi.instace  was null did you for get to initialize it? (WebApi.setInstance)");
        }
        return _instance;
    }


    /**
     * Replaces the instance that process() dispatches to.
     */
    public static void setInstance(WebApi api) {
        _instance = api;
    }

    /**
     * @see WebApi#WebApi(String)
     */
    public WebApi() {
        this(API_PREFIX);
    }

    /**
     * Sets up the request handlers under the given prefix
     *
     * @param prefix the url prefix for the api (e.g. "/app/api/")
     */
    public WebApi(String prefix) {

        this.prefix = prefix;

        // Each route is the prefix joined directly to its name. A prefix without a trailing slash
        // gives paths such as /app/apifeaturedAd.
        handler = new PathHandler()
                .addPrefixPath((prefix + "featuredAd"), new RequestHandler() {

                    @Override
                    public void handleRequest(final RequestContext ctx) throws Exception {
                        // Both arguments are cast to String. For async requests, cb names the
                        // callback passed to executeAsyncCallback.
                        String articleId = (String) ctx.getArg("articleId");
                        String cb = (String) ctx.getArg("cb");

                        fetchAd(articleId, new Callback<String>() {

                            @Override
                            public void onResult(String result) {
                                // Async requests get the HTML twice: as a ResourceResponse marked
                                // async and through the named callback. Sync requests get only the
                                // response, marked not async.
                                if (ctx.isAsync()) {
                                    ctx.onResult(new ResourceResponse(true, result));
                                    ctx.executeAsyncCallback(cb, result);
                                } else {
                                    ctx.onResult(new ResourceResponse(false, result));
                                }

                            }

                            @Override
                            public void onError(Throwable error) {

                                if (ctx.isAsync() && (error != null)) {
                                    error.printStackTrace();
                                }
                                ctx.onError(error);

                            }
                        });

                    }

                    // Resolves to the ad HTML or to an empty string. A missing article, ad
                    // settings or zone, a failed article load and a failed download all call
                    // onResult with an empty string, so the ad is skipped instead of failing the
                    // request.
                    public void fetchAd(String articleId, final Callback<String> cb) {
                        // load article

                        Cms.getArticle(articleId, new Callback<Article>() {
                            @Override
                            public void onResult(final Article result) {
                                if ((result == null) || (result.getAdSettings() == null) || StringUtils.isEmpty(result.getAdSettings().getDfpZone())) {
                                    // If no dfp zone skip the ad
                                    cb.onResult("");
                                    return;
                                }

                                // The download runs on the CMS background thread, and cb.onResult
                                // is called on that thread, not on the thread that delivered the
                                // article.
                                Cms.instance().runOnBackgroundThread(new Runnable() {
                                    public void run() {
                                        // The zone is the shared rootAdZone followed by the
                                        // article's own zone, joined as they are.
                                        String adZone = ArticleTemplateManager.rootAdZone + result.getAdSettings().getDfpZone();

                                        // A nanoTime value as the request id gives each request a
                                        // different URL.
                                        long reqId = System.nanoTime();
                                        String adUrl = "http://pubads.g.doubleclick.net/gampad/adx?iu=" + adZone + "&sz=2x2&c=" + reqId;

                                        try {

                                            // Reads the whole response body into one string.
                                            cb.onResult(StringUtils.streamToString(new URL(adUrl).openConnection().getInputStream()));
                                        } catch (Exception e) {
                                            cb.onResult("");
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onError(Throwable error) {
                                // Skip the ad
                                cb.onResult("");
                            }
                        });

                    }
                }).addPrefixPath((prefix + "related"), new RequestHandler() {

            @Override
            public void handleRequest(final RequestContext ctx) throws Exception {
                String articleId = (String) ctx.getArg("articleId");
                String cb = (String) ctx.getArg("cb");

                // Same reply pattern as the ad route, with the list of related articles as the
                // payload.
                Cms.instance().articleService().related(articleId, new Callback<ArrayList<RelatedArticle>>() {
                    @Override
                    public void onResult(ArrayList<RelatedArticle> result) {

                        if (ctx.isAsync()) {
                            ctx.onResult(new ResourceResponse(true, result));
                            ctx.executeAsyncCallback(cb, result);

                        } else {
                            ctx.onResult(new ResourceResponse(false, result));
                        }

                    }

                    @Override
                    public void onError(Throwable error) {

                        // The stack trace is printed only for async requests; the error, which may
                        // be null, is passed on in both cases.
                        if (ctx.isAsync() && (error != null)) {
                            error.printStackTrace();
                        }
                        ctx.onError(error);

                    }
                });
            }
        }).addPrefixPath((prefix + "addvote"), new RequestHandler() {

            @SuppressWarnings("unchecked")
            @Override
            public void handleRequest(RequestContext ctx) throws Exception {
                String voteId = (String) ctx.getArg("voteId");
                // The context itself, wrapped in a CallbackAdapter, serves as the vote callback.
                // The result therefore skips the ResourceResponse and named-callback handling used
                // above.
                Cms.instance().voteService().addVote(voteId, new CallbackAdapter<>(ctx));
            }
        }).addPrefixPath((prefix + "open/keyword"), new RequestHandler() {

            @Override
            public void handleRequest(RequestContext ctx) throws Exception {
                // Answers synchronously with a KeywordAction; no lookup happens here, and the
                // receiver decides what to do with it.
                ctx.onResult(new KeywordAction((String) ctx.getArg("keyword"), (String) ctx.getArg("group")));
            }
        }).addPrefixPath((prefix + "open/gallery"), new RequestHandler() {

            @Override
            public void handleRequest(RequestContext ctx) throws Exception {
                // This route and the ones below return an ApiAction of the route's type, carrying
                // the id argument unchanged.
                ctx.onResult(new ApiAction(ApiActionType.Gallery, (String) ctx.getArg("galleryId")));
            }
        }).addPrefixPath((prefix + "open/article"), new RequestHandler() {

            @Override
            public void handleRequest(RequestContext ctx) throws Exception {
                ctx.onResult(new ApiAction(ApiActionType.Article, (String) ctx.getArg("articleId")));
            }
        }).addPrefixPath((prefix + "liveUpdates/refresh"), new RequestHandler() {

            @Override
            public void handleRequest(RequestContext ctx) throws Exception {

                ctx.onResult(new ApiAction(ApiActionType.LiveUpdateRefresh, (String) ctx.getArg("articleId")));
            }
        }).addPrefixPath((prefix + "open/comments"), new RequestHandler() {

            @Override
            public void handleRequest(RequestContext ctx) throws Exception {
                ctx.onResult(new ApiAction(ApiActionType.ViewComments, (String) ctx.getArg("articleId")));
            }
        });
    }

    /**
     * Result of an open or refresh route: the target type plus its id, with a handled flag that
     * starts false for the receiver to set.
     */
    public static class ApiAction {

        ApiActionType type;
        private String objectId;
        private boolean handled = false;

        public ApiAction(ApiActionType type, String id) {
            this.type = type;
            this.objectId = id;
        }

        public ApiActionType getType() {
            return type;
        }

        public void setType(ApiActionType type) {
            this.type = type;
        }

        public String getObjectId() {
            return objectId;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public boolean isHandled() {
            return handled;
        }

        public void setHandled(boolean handled) {
            this.handled = handled;
        }
    }

    public static class KeywordAction extends ApiAction {
        @SuppressWarnings("unused")
        private String keyword;
        @SuppressWarnings("unused")
        private String group;

        public KeywordAction(String keyword, String group) {
            // The object id joins group and keyword with a slash: group "tags" and keyword "sport"
            // give "tags/sport". A null group becomes "null/sport" through Java string
            // concatenation.
            super(ApiActionType.Keyword, group + "/" + keyword);
            this.keyword = keyword;
            this.group = group;
        }

        /**
         * These setters update only their own field; the combined object id keeps the values
         * passed to the constructor.
         */
        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }
    }

    public enum ApiActionType {
        Article, Keyword, Gallery, LiveUpdateRefresh, ViewComments
    }

    /**
     * Route chain built in the constructor; every request passes through it.
     */
    RequestHandler handler;


    /**
     * Process the request (with the default instance {@linkplain #instance()})
     *
     * @param req the request to process
     * @throws Exception if there was an uncaught error
     */
    public static void process(RequestContext req) throws Exception {
        // Logs the path, then dispatches through instance(), which throws a RuntimeException when
        // the default instance is null.
        log.info("processing request: {}", req.getRequestPath());
        instance().handleRequest(req);
    }

    @Override
    public void handleRequest(RequestContext req) throws Exception {
        handler.handleRequest(req);
    }

    /**
     * Utility class for wrapping resource data
     *
     */
    public static class ResourceResponse {

        /**
         * True when the same data is also delivered through a named async callback.
         */
        boolean async;
        /**
         * Payload: the HTML text for the ad route, the related-article list for the related route.
         */
        Object data;

        public ResourceResponse() {
        }

        public ResourceResponse(boolean async, Object data) {
            this.async = async;
            this.data = data;
        }

        public boolean isAsync() {
            return async;
        }

        public void setAsync(boolean async) {
            this.async = async;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }
}
