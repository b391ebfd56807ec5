package com.miritix.cms;

import app.Callback;
import app.HttpUtil;
import app.StringUtils;

import com.miritix.rest.OfflineError;
import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.miritix.services.AdSettings;
import com.miritix.services.Article;
import com.miritix.services.ArticleBody;
import com.miritix.services.ArticleSearchQueryParam;
import com.miritix.services.ArticlesService;
import com.miritix.services.Comment;
import com.miritix.services.CommentsService;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;
import com.miritix.services.MultimediaService;
import com.miritix.services.RelatedArticle;
import com.miritix.services.RelatedArticleService;
import com.fasterxml.jackson.core.type.TypeReference;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the ability to retrieve and search for articles.
 * 
 */
public class ArticleService extends RestService
{

    private static final Logger log = LoggerFactory.getLogger(ArticleService.class);
    private Cms cms;
    ArticlesService _articleSvc;
    MultimediaService _multimediaSvc;
    RelatedArticleService _relatedSvc;
    CommentsService _commentsSvc;
    
    
    public ArticleService(Cms cms) {
        setCache(cms.getServiceCache());
        this.cms = cms;
    }
    
    
    
    public ArticlesService articleSvc() {
        if(_articleSvc == null) {
            _articleSvc = cms.svc("Articles.svc", ArticlesService.class);
        }
        return _articleSvc;
    }
    
    public MultimediaService multimediaSvc() {
        if(_multimediaSvc == null) {
            _multimediaSvc = cms.svc("Multimedia.svc", MultimediaService.class);
        }
        return _multimediaSvc;
    }
    
    public RelatedArticleService relatedSvc() {
        if(_relatedSvc == null) {
            _relatedSvc = cms.svc("RelatedArticle.svc", RelatedArticleService.class);
        }
        return _relatedSvc;
    }
    
    public CommentsService commentsSvc() {
        if(_commentsSvc == null) {
            _commentsSvc = cms.svc("Comments.svc", CommentsService.class);
        }
        return _commentsSvc;
    }
    

    /**
     * Synchronous call to get a page of articles for the specified category. This does not go to the server.
     * 
     * Use this method cautiously as it will block the caller.
     * 
     * getArticles should be called first to seed the cache with the category contents
     * 
     * @param url - unique identifier of the category. The currentUrl hierarchy
     * @param pageNo - the page number to retrieve starting from 1.
     * @param pageSize - the number of articles in a page.
     * @param includeMetaArticles - include the special articles in the result.
     * @return a page of articles for the specified category or null if not in cache.
     */
    public EntityList<Article> getArticlesFromCache(final String url, final int pageNo, final int pageSize,
            final boolean includeMetaArticles)
    {
        // The key is built as getArticles stores it: the base key, with keywords, and the page
        // number appended by ArticleCacheKey.
        String key = new ArticleCacheKey(cacheKey(url, pageSize, includeMetaArticles, true), pageNo).toString();
        EntityList<Article> response = (EntityList<Article>) cache.getNoExpire(key,
                null, null, new TypeReference<EntityList<Article>>()
                {
                });
        if (response == null)
        {
            return null;
        } else
        {
            return response;
        }
    }

    /**
     * Callback that only records the last result. Errors are ignored, so get() returns null after
     * a failure or before any result arrives.
     */
    public static class ValueCallback<T> implements Callback<T>
    {
        T val;
        
        public T get() {
            return val;
        }
        
        @Override
        public void onError(Throwable error)
        {
        }
        
        @Override
        public void onResult(T result)
        {
            this.val = result;
        }
    }
    
    /**
     * Get a page of articles for the specified category
     * 
     * If the contents of the category are not in cache they will be retrieved, then the cb callback will be invoked.
     * Otherwise the callback will be invoked with the cache contents.
     * 
     * @param url - unique identifier of the category. The currentUrl hierarchy
     * @param pageNo - the page number to retrieve starting from 1.
     * @param pageSize - the number of articles in a page.
     * @param includeMetaArticles - include the special articles in the result.
     * @param useCache - whether a cached result may be used.
     * @param cb - callback to receive the articles.
     */
    public void getArticles(final String url, final int pageNo, final int pageSize,
            final boolean includeMetaArticles, final boolean useCache,
            final Callback<EntityList<Article>> cb)
    {
        getArticles(url, pageNo, pageSize, includeMetaArticles, true, useCache, cb);
    }

    
    public void getArticles(final String url, final int pageNo, final int pageSize,
            final boolean includeMetaArticles, final boolean useKeywords, final boolean useCache,
            final Callback<EntityList<Article>> cb)
    {
        // The cache key is built without pageNo and ArticleCacheKey appends the page number, so
        // for key "k" page 2 the stored entry is "k2". getArticlesFromCache looks it up the same
        // way.
        final ArticleCacheKey cacheKey = new ArticleCacheKey(cacheKey(url, pageSize, includeMetaArticles, useKeywords), pageNo);
        log.info("getArticles {} useCache:{}", cacheKey, useCache);
        if (tryGet(
                cacheKey.toString(),
                useCache,
                cb,
                new TypeReference<EntityList<Article>>()
                {
                }))
        {
            // cache hit and loaded....
            return;
        }

        // Entries written by this request expire after ARTICLE_CACHE_TIME, which is 15 minutes.
        // collectionId(url) is already set here, so the pageNo == 1 branch below sets the same
        // value again.
        ArticleCollectionRequest req = new ArticleCollectionRequest(cb, cacheKey, Cms.ARTICLE_CACHE_TIME, cache).collectionId(url);
        if(pageNo == 1) {
            req.collectionId(url);
        }
        
        // The number of "/" separated segments picks the service call: "news/sport" has 2 parts
        // and goes to GetArticlesForSiteByCategory, and 6 parts is the deepest supported level. A
        // trailing slash adds no segment, because split drops trailing empty strings.
        final String[] parts = url.split("/");
        switch (parts.length)
        {
		case 2:
			articleSvc()
					.GetArticlesForSiteByCategory(parts[0],  // site
							parts[1],  // catalog
							pageNo, // current Page
							pageSize, // page size
							includeMetaArticles, // includeMetaArticles
                            useKeywords,
							req);
			break;
		case 3:
			articleSvc()
					.GetArticlesForSiteBySubCategories2(parts[0],  // site
							parts[1],  // catalog 1
							parts[2], // catalog 2
							pageNo, // current Page
							pageSize, // page size
							includeMetaArticles, // includeMetaArticles
                            useKeywords,
							req);
			break;
		case 4:
			articleSvc()
					.GetArticlesForSiteBySubCategories3(parts[0], // site
							parts[1], // catalog 1
							parts[2], // catalog 2
							parts[3], // catalog 3
							pageNo, // current Page
							pageSize, // page size
							includeMetaArticles, // includeMetaArticles
                            useKeywords,
							req);
			break;
		case 5:
			articleSvc()
					.GetArticlesForSiteBySubCategories4(parts[0], // site
							parts[1], // catalog 1
							parts[2], // catalog 2
							parts[3], // catalog 3
							parts[4], // catalog 4
							pageNo, // current Page
							pageSize, // page size
							includeMetaArticles, // includeMetaArticles
                            useKeywords,
							req);
			break;
		case 6:
			articleSvc().GetArticlesForSiteBySubCategories5(parts[0], // site
							parts[1], // catalog 1
							parts[2], // catalog 2
							parts[3], // catalog 3
							parts[4], // catalog 4
							parts[5], // catalog 5
							pageNo, // current Page
							pageSize, // page size
							includeMetaArticles, // includeMetaArticles
                            useKeywords,
							req);
			break;
		// Fewer than 2 or more than 6 segments is reported through the callback, and no request is
		// made.
		default:
			cb.onError(new Exception("invalid url: " + url));
		}
    }
    
    /**
     * Get an article's body based on the article ID.
     * 
     * @param site - the site of the article.
     * @param articleId - the ID of the article.
     * @param cb - Callback to receive the article's body.
     */
    public void getArticleBody(String site, String articleId, boolean cache, final Callback<ArticleBody> cb)
    {
        // The key depends only on articleId, so the same article ID on two sites shares one cache
        // entry.
        String cacheKey = cacheKey("articleBody", articleId);
        if(tryGet(cacheKey, cache, cb, ArticleBody.class)) {
            return;
        }
        
        articleSvc()
                .GetArticleBodyForSiteByArticleId(site, articleId, false, new Request(cb, cache?cacheKey:null, Cms.ARTICLE_CACHE_TIME, this.cache));
    }

    /**
     * Retrieves a category of articles from the server without using the cache. If offline the callback
     * receives an {@link OfflineError}.
     * 
     * {@link #getArticles(String, int, int, boolean, boolean, Callback)}
     * 
     * @param url - the category name
     * @param pageNo - the page number
     * @param pageSize - size of the page
     * @param includeMetaArticles - include special articles.
     * @param cb - callback to receive the category of articles.
     */
    public void getArticlesNoCache(final String url, final int pageNo, final int pageSize,
            final boolean includeMetaArticles,
            final Callback<EntityList<Article>> cb)
    {
    	// Nothing is cached here, and while offline the callback gets an OfflineError straight
    	// away with no request made.
    	if (!isOnline()) {
            cb.onError(new OfflineError());
        }
        else 
        {
	        // This request is built without a cache key, so results are never stored.
	        ArticleCollectionRequest req = new ArticleCollectionRequest(cb);
	        if(pageNo == 1) {
	            req.collectionId(url);
	        }
	       
        
			String[] parts = url.split("/");
			switch (parts.length) {
			case 2:
				articleSvc().GetArticlesForSiteByCategory(parts[0], parts[1],
						pageNo, pageSize, includeMetaArticles, true, req);
				break;
			case 3:
				articleSvc().GetArticlesForSiteBySubCategories2(parts[0], parts[1],
						parts[2], pageNo, pageSize, includeMetaArticles, true, req);
				break;
			case 4:
				articleSvc().GetArticlesForSiteBySubCategories3(parts[0], parts[1],
						parts[2], parts[3], pageNo, pageSize, includeMetaArticles,
						true, req);
				break;
			case 5:
				articleSvc().GetArticlesForSiteBySubCategories4(parts[0], parts[1],
						parts[2], parts[3], parts[4], pageNo, pageSize,
						includeMetaArticles, true, req);
				break;
			case 6:
				articleSvc().GetArticlesForSiteBySubCategories5(parts[0], parts[1],
						parts[2], parts[3], parts[4], parts[5], pageNo, pageSize,
						includeMetaArticles, true, req);
				break;
			default:
				cb.onError(new Exception("invalid url: " + url));	
        	}
        }
    }

    /**
     * Retrieve a set of related articles for the current article.
     * 
     * @param articleId - the ID of the article to base the related articles on.
     * @param cb - callback to receive the related articles
     */
    public void related(String articleId, Callback<ArrayList<RelatedArticle>> cb)
    {
    	if (!isOnline()) {
            cb.onError(new OfflineError());
        }
        else 
        {
        RelatedArticleListRequest req = new RelatedArticleListRequest(cb);

        relatedSvc().GetRelatedArticlesByArticleId(articleId, req);
    	}
    }

    /**
     * Retrieve an article's multi-media
     * 
     * @param url - the category name 
     * @param pageNo - the page number
     * @param pageSize - size of the page
     * @param breadcrumb - the multimedia breadcrumb; "multimedia" is assumed when empty
     * @param cb - callback to receive the set of matching articles
     */
    public void getMultiMediaArticles(final String url, String breadcrumb, int pageNo, int pageSize,
            final boolean cache,
            Callback<EntityList<Article>> cb)
    {
        
        // The page number is appended by ArticleCacheKey, as in getArticles.
        final ArticleCacheKey cacheKey = new ArticleCacheKey(cacheKey(url, pageSize, breadcrumb), pageNo);
        if(tryGet(
                cacheKey.toString(), 
                cache, 
                cb,
                new TypeReference<EntityList<Article>>()
                {
                })) {
            return;
        }

        Request<EntityList<Article>> req = new ArticleCollectionRequest(cb, cacheKey, Cms.ARTICLE_CACHE_TIME, this.cache);

        final String[] parts = url.split("/");
        String site = url;
        String size = "original";
        // A url that is not exactly "site/size" is passed whole as the site, with size "original".
        if (parts.length != 2)
        {
            log.warn("multimedia url should be in the form: site/size eg. news/original - currentUrl");
        }else {
            site = parts[0];
            size = parts[1];
        }
        
        if(StringUtils.isEmpty(breadcrumb)) {
            log.warn("multimedia breadcrumb is empty... multimedia assumed");
            breadcrumb = "multimedia";
        }
        multimediaSvc().GetMultimediaArticles(site, size, pageNo, pageSize, breadcrumb , req);
    }

    /**
     * Retrieve an array of items (gallery/video) for the given article
     * 
     * @param articleId - the ID of the article.
     * @param numItems - the number of items to retrieve
     * @param cb - callback to received the list of gallery items or video/audio items 
     */
    public void getMultiMediaItem(final String articleId, final int numItems, final Callback<EntityList<GalleryItem>> cb)
    {
        String cacheKey  = cacheKey(articleId, numItems);
        if(tryGet(cacheKey, true, cb, 
                new TypeReference<EntityList<GalleryItem>>()
                {
                })) {
            return;
        }
        
        // Gallery items are always read from the cache first and stored for 15 minutes, and only
        // page 1 at the "Original" size is requested.
        Request<EntityList<GalleryItem>> req = new GalleryRequest(cb, cacheKey, Cms.ARTICLE_CACHE_TIME, cache);
        multimediaSvc().GetGalleryArticleItems(articleId, "Original", 1, numItems, req);
    }
    
    /**
     * Get multi-media items based on category and breadcrumb from cache. The catalog/breadcrumb
     * must already have been retrieved and stored in cache. If the category is not in the cache null is returned.
     * 
     * 
     * @param url - the category name 
     * @param breadcrumb - the multimedia breadcrumb
     * @param pageNo - the page number
     * @param pageSize - size of the page
     * @return the set of multi-media items or null
     */
    public EntityList<Article> getMultiMediaArticlesFromCache(final String url, final String breadcrumb,
            final int pageNo,
            final int pageSize)
    {
        // The key is built as getMultiMediaArticles stores it.
        String key = new ArticleCacheKey(cacheKey(url, pageSize, breadcrumb), pageNo).toString();
        EntityList<Article> response = (EntityList<Article>) cache.getNoExpire(key,
                null, null, new TypeReference<EntityList<Article>>()
                {
                });
        if (response == null)
        {
            return null;
        } else
        {
            return response;
        }
    }
    
    /**
     * Perform a search on the CMS. The search will be for the given search term and will perform the search 
     * by invoking the article services gateway.
     * 
     * @param search - search for articles with the given search term.
     * @param cb - callback to receive the contents
     */
    public void search(String search, int pageNo, int pageSize, boolean cache, boolean cacheResults, Callback<EntityList<Article>> cb) {
        // The stored key is cacheKey("search", search, pageSize) plus the page number, as
        // getSearchArticlesFromCache builds it.
        final ArticleCacheKey cacheKey = new ArticleCacheKey(cacheKey("search", search, pageSize), pageNo);
        if(cache && tryGet(cacheKey.toString(), cache, cb, new TypeReference<EntityList<Article>>() { })) {
            return;
        }
        
        // When cacheResults is false, the response is not stored even if cache reads are allowed.
        Request<EntityList<Article>> req = new ArticleCollectionRequest(cb, cacheResults?cacheKey:null, Cms.ARTICLE_CACHE_TIME, this.cache);
        ArticleSearchQueryParam query = new ArticleSearchQueryParam();
        query.setSearchTerm(search);
        query.setPageNumber(pageNo);
        query.setPageSize(pageSize);
        query.setFilterCriteria(new ArrayList<>());

        articleSvc().Search(query, false, req);
    }

    /**
     * Retrieve the articles of a site and catalog that carry the given keyword tag, by invoking the
     * article services gateway.
     * 
     * @param site - the site to search.
     * @param catalog - the catalog to search.
     * @param tag - the keyword to search for.
     * @param cb - callback to receive the contents
     */
    public void keywordSearch(String site, String catalog, String tag, 
            boolean cache, boolean cacheResults, Callback<EntityList<Article>> cb) {
        // Keyword results are always stored as page 1, so the stored key is the base key with "1"
        // appended.
        final ArticleCacheKey cacheKey = new ArticleCacheKey(cacheKey("kw.search", site, catalog, tag), 1);
        if(cache && tryGet(cacheKey.toString(), cache, cb, new TypeReference<EntityList<Article>>() { })) {
            return;
        }
        
        Request<EntityList<Article>> req = new ArticleCollectionRequest(cb, cacheResults?cacheKey:null, Cms.ARTICLE_CACHE_TIME, this.cache);
        articleSvc().GetArticlesByKeyword(site, catalog, tag, req);
    }    

    
    public EntityList<Article> getSearchArticlesFromCache(String search, int pageNo, int pageSize) {
        String key = new ArticleCacheKey(cacheKey("search", search, pageSize), pageNo).toString();

        EntityList<Article> response = (EntityList<Article>) cache.getNoExpire(key,
                null, null, new TypeReference<EntityList<Article>>()
                {
                });

        if (response == null)
        {
            return null;
        } 

        return response;
    }
    
    public EntityList<Article> getKeywordSearchArticlesFromCache(String site, String catalog, String tag) {
        // Keyword results are stored as page 1, as keywordSearch stores them.
        String key = new ArticleCacheKey(cacheKey("kw.search", site, catalog, tag), 1).toString();
        EntityList<Article> response = (EntityList<Article>) cache.getNoExpire(key,
                null, null, new TypeReference<EntityList<Article>>()
                {
                });

        if (response == null)
        {
            return null;
        } 

        return response;
    }
    
    public void getComments(
            String site,  
            String articleId,  
            int pageNo,
            boolean useCache,
            Callback<EntityList<Comment>> cb) 
    {
        String key = cacheKey("comment", site, articleId, pageNo);
        if(tryGet(key, useCache, cb, new TypeReference<EntityList<Comment>>(){})) {
            return;
        }
        // The key is passed only when useCache is false, so results are stored only for callers
        // that skipped the cache read.
        Request<EntityList<Comment>> req = new CommentListRequest(cb, useCache?null:key, Cms.COMMENTS_CACHE_TIME, cache);
        articleSvc().GetArticleCommentsForSiteByArticleId(
                site, 
                articleId, 
                pageNo, 
                Cms.COMMENTS_PAGE_SIZE, // commentsPerPage 
                1, // include comment replies to page depth
                true, // page Newest First... 
                req);
    }
    
    /**
     * Spreads the full comment list across cached pages of 20, but only for pages that are already
     * cached. Page 2 of 45 comments gets indices 20 to 40, and page 3 gets 40 to 45. An empty list
     * clears page 1 through the startI == 0 && endI == 0 case.
     */
    public void updateCommentCache(
            String site,
            String articleId, 
            int pageCountHint,
            List<Comment> comments) 
    {
        log.debug("updating comemnt cache: {} {} {} {}", site, articleId, pageCountHint, comments.size());
        // update each cached comment page with its slice of the given comments
        int commentsPerPage = Cms.COMMENTS_PAGE_SIZE;
        
        for (int i = 1; i <= pageCountHint; i++)
        {
            String key = cacheKey("comment", site, articleId, i);
            EntityList<Comment> el = (EntityList<Comment>) cache.get(
                    key, 
                    new TypeReference<EntityList<Comment>>(){});
            if(el != null) {            
                int startI = (i - 1) * commentsPerPage;
                int endI = Math.min(commentsPerPage * i, comments.size());
                if((startI >= 0 && startI < comments.size() && endI > startI && endI <= comments.size()) ||
                        startI == 0 && endI == 0) {
                    log.debug("updating comemnt cache entry: {} start:{} end: {}", key, startI, endI);
                    el.setEntities(new ArrayList<Comment>(comments.subList(startI, endI)));
                    cache.add(key, el, Cms.COMMENTS_CACHE_TIME);
                } else {
                    log.debug("updating comemnt cache - invalid page entry: {} start:{} end: {}", key, startI, endI);
                }
            } else {
                log.debug("updating comemnt cache - entry not in cache: {}", key);
            }
        }

        
    }
    
    public void getArticle(final String articleId, final Callback<Article> cb) {
        if (!isOnline()) {
            cb.onError(new OfflineError());
        }
        else
        {
            articleSvc().GetArticleForSiteByArticleId(
                    "News", 
                    articleId, 
                    true, 
                    true, 
                    true, 
                    new ArticleRequest(cb));
        }
    }
    
    /**
     * Blocking variant that calls the service synchronously on a cache miss. On a miss, success()
     * routes the result into valueCb and caches it for 15 minutes under the "article" key.
     */
    public Article getArticle(String articleId) {
        String cacheKey = cache.key("article", articleId);
        ValueCallback<Article> valueCb = new ValueCallback<>();
        Article a;
        if(tryGet(cacheKey, true, valueCb, Article.class)) {
            a = valueCb.get();
        }
        else {
            a = articleSvc().GetArticleForSiteByArticleId(
                    "News", 
                    articleId, 
                    true, 
                    true, 
                    true);
            
            new ArticleRequest(valueCb, cacheKey, Cms.ARTICLE_CACHE_TIME, cache).success(a, null);
        }
        return a;
            
        
    }
    
	public void getArticles(CategoryType categoryType, String url, int page, int pageSize,
			boolean cacheGet, Callback<EntityList<Article>> cb) {
		if(categoryType == CategoryType.Article) { 
			getArticles(url, page, pageSize, true, cacheGet, cb);
		}else if(categoryType == CategoryType.Multimedia) { 
			// Multimedia urls carry the breadcrumb after "?breadcrumb=". When it is missing, an
			// empty string is passed, and getMultiMediaArticles falls back to "multimedia".
			String[] parts = url.split("\\?breadcrumb=");
			String catalog = parts[0];
			getMultiMediaArticles(catalog, parts.length > 1?parts[1]:"", page, pageSize, cacheGet, cb);
		}
        else if (categoryType == CategoryType.Search) 
        {
            search(url, page, pageSize, cacheGet, true, cb); 
        }
        else if (categoryType == CategoryType.KeywordSearch) 
        {
            // A keyword url must be "site/catalog/tag". Fewer than three segments throws
            // ArrayIndexOutOfBoundsException.
            String[] parts = url.split("/"); 
            log.debug("keyword search {}", url);
            keywordSearch(parts[0], parts[1], parts[2], cacheGet, true, cb); 
        }
		else { 
			log.warn("getArticles  Unknown Article Type: {} - getArticles ignored", categoryType); 
		}
	}
	
	public static void cleanArticle(Article article) {
		if(article != null) {
			log.info("clean article: {}", article.getTitle());
			String cleanedHtml;
			if(StringUtils.isNotEmpty(article.getSynopsis())) {
				cleanedHtml = Cms.stripHtml(article.getSynopsis()).toString();
				article.setSynopsis(cleanedHtml);
			}
			if(StringUtils.isNotEmpty(article.getTitle())) {
				cleanedHtml = Cms.stripHtml(article.getTitle()).toString();
				article.setTitle(cleanedHtml);
			}
	        // When the article has no DFP zone, one is derived from the breadcrumb with "|"
	        // replaced by "/", so "news|sport" becomes "news/sport".
	        if((article.getAdSettings() == null || StringUtils.isEmpty(article.getAdSettings().getDfpZone())) &&
	                StringUtils.isNotEmpty(article.getCategoryBreadCrumb())) {
	            AdSettings adSettings = new AdSettings();
	            adSettings.setDfpZone(article.getCategoryBreadCrumb().replace("|", "/"));
	            article.setAdSettings(adSettings);
	        }
		}
	}
	
	public static void cleanRelatedArticle(RelatedArticle article) {
	    if(article != null) {
            String cleanedHtml;
            if(StringUtils.isNotEmpty(article.getSynopsis())) {
                cleanedHtml = Cms.stripHtml(article.getSynopsis()).toString();
                article.setSynopsis(cleanedHtml);
            }
            if(StringUtils.isNotEmpty(article.getTitle())) {
                cleanedHtml = Cms.stripHtml(article.getTitle()).toString();
                article.setTitle(cleanedHtml);
            }
        }
	}
	
	public static void cleanGalleryItem(GalleryItem gallery) {
	    if(gallery != null) {
	        String cleanedHtml;
	        if(StringUtils.isNotEmpty(gallery.getBlurb())) {
	                cleanedHtml = Cms.stripHtml(gallery.getBlurb()).toString();
	                gallery.setBlurb(cleanedHtml);
	        }
	        // A null url throws inside this block and is only logged.
	        try {
	            String url = gallery.getUrl();
	            if((url.contains("youtube.com")||url.contains("youtu.be")) && !url.contains("embed")) {
	                gallery.setUrl(cleanYoutubeUrl(gallery.getUrl()));
	            }
	        }catch(Throwable err) {
	            log.warn("cleanGallery#youtube", err);
	        }
	    }
	}
	
	/**
	 * Rewrites a YouTube link to the embed form using the "v" query parameter, a single path
	 * segment, or the segment after "v". If no ID is found, or the URI cannot be parsed, the input
	 * is returned unchanged.
	 */
	public static String cleanYoutubeUrl(final String rawUrl) {
	        String url = rawUrl;
	        try {
	            URI uri = new URI(url);
	            String id = null;
	            if(!StringUtils.isEmpty(uri.getQuery())) {
	                List<String> vparam = HttpUtil.parseQueryString(uri.getQuery()).get("v");
	                if(vparam!=null && vparam.size()==1) {
	                    id = vparam.get(0);
	                }
	            }
	            if(id == null) {
	                if(uri.getPath() != null) {
	                    // substring(1) drops the leading "/". For "/abc", this gives the single
	                    // segment "abc".
	                    String[] segs = uri.getPath().substring(1).split("/");
	                    if(segs.length==1) {
	                        id = segs[0];
	                    }else if(uri.getPath().contains("v/")){
	                        for(int i=0; i<segs.length; i++) {
	                            if("v".equalsIgnoreCase(segs[i]) && i<segs.length-1) { 
	                                id = segs[i+1];
	                                break;
	                            }
	                        }
	                    }
	                }
	            }
	            if(id != null) {
	                url = "https://www.youtube.com/embed/"+id;
	            }
            }catch(Throwable any) {
                log.warn("cleanGallery#youtube", any);
            }
	        return url;
	    }
	
	/**
	 * Cache key for one page: the base key with the page number appended directly, so base "k" and
	 * page 3 give "k3".
	 */
	public static class ArticleCacheKey {
		
	    final String key;
	    final int page;
	    
	    public ArticleCacheKey(String key, int page) {
	        this.key = key;
	        this.page = page;
	    }
	    
	    public final String key(int page) {
	        return this.key + page;
	    }
	    
	    public final int pageNo() {
	        return page;
	    }
	    
	    @Override
	    public String toString() {
	        return key(pageNo());
	    }
	}
    
    @Override
    public boolean isOnline()
    {
        return cms.isOnline();
    }
}
