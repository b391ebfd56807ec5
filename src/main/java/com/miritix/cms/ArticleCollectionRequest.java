/*
 * Requests a page of articles and keeps the cached pages of that collection consistent. When page
 * 1 is cached, it reads the previously cached page 1 and hands both lists to ArticleCacheFlusher
 * on a background thread, which removes cached later pages when the article order changed. On
 * success each article is cleaned before the base request handles it, and a collection update
 * event follows when a collection id is set.
 */
package com.miritix.cms;

import app.Callback;
import app.StringUtils;

import com.miritix.rest.Cache;
import com.miritix.rest.Request;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.client.Response;

public class ArticleCollectionRequest extends Request<EntityList<Article>> {

    private static final Logger log = LoggerFactory
            .getLogger(ArticleCollectionRequest.class);
    private ArticleService.ArticleCacheKey articleCacheKey;
    String collectionId;

    public ArticleCollectionRequest(Callback<EntityList<Article>> cb, ArticleService.ArticleCacheKey cacheKey, long cacheTime, Cache cache) {
        // A null key becomes an empty cache key string and disables the page-1 check in
        // addToCache.
        super(cb, cacheKey != null ? cacheKey.toString() : "", cacheTime, cache);
        this.articleCacheKey = cacheKey;
    }

    public ArticleCollectionRequest(Callback<EntityList<Article>> cb) {
        super(cb);
    }

    @Override
    protected void addToCache(EntityList<Article> toCache) {
        if (articleCacheKey != null && articleCacheKey.pageNo() == 1) {
            // if this is the first page of a result set, flush the following pages
            //     if any row differs from the cached first page
            EntityList<Article> oldResults = cache.get(articleCacheKey.toString(), new TypeReference<EntityList<Article>>() {
            });
            // oldResults was read before super.addToCache overwrites the same key, so the flusher
            // compares against the previous page 1.
            Cms.instance().runOnBackgroundThread(new ArticleCacheFlusher(cache, articleCacheKey, toCache, oldResults));
        }

        super.addToCache(toCache);
    }

    public String collectionId() {
        return collectionId;
    }

    public ArticleCollectionRequest collectionId(String collectionId) {
        this.collectionId = collectionId;
        return this;
    }

    @Override
    public void success(EntityList<Article> result, Response resp) {
        for (Article article : result.getEntities())
            ArticleService.cleanArticle(article);

        // The event fires after the base success, carrying the cleaned result.
        super.success(result, resp);
        if (StringUtils.isNotEmpty(collectionId))
            Cms.instance().events().trigger(CmsEvents.ArticleCollection.Updated,
                    new CmsEvents.ArticleCollection.UpdateEventArgs(collectionId, result));
    }

    public static class ArticleCacheFlusher implements Runnable {

        private static final int MAX_PAGES_TO_FLUSH = 10;
        final ArticleService.ArticleCacheKey key;
        final Cache cache;
        private EntityList<Article> newResults;
        private EntityList<Article> oldResults;

        public ArticleCacheFlusher(Cache cache, ArticleService.ArticleCacheKey key, EntityList<Article> newResults, EntityList<Article> oldResults) {
            this.cache = cache;
            this.key = key;
            this.newResults = newResults;
            this.oldResults = oldResults;
        }

        @Override
        public void run() {
            flush();
        }

        public void flush() {
            try {
                log.debug("flushing collection: {}", key);

                boolean changed = false;
                // A missing old page, as on a first load, or the same list object leaves nothing
                // to compare, so no pages are flushed.
                if (newResults != null && oldResults != null && newResults != oldResults) {
                    List<Article> newArticles = newResults.getEntities();
                    List<Article> oldArticles = oldResults.getEntities();

                    if (newArticles != null && oldArticles != null && newArticles != oldArticles) {
                        // Different sizes count as changed; otherwise article ids are compared
                        // position by position and the first mismatch counts.
                        if (newArticles.size() == oldArticles.size()) {
                            for (int i = 0; i < newArticles.size(); i++) {
                                if (!newArticles.get(i).getArticleId().equals(oldArticles.get(i).getArticleId())) {
                                    changed = true;
                                    break;
                                }
                            }
                        } else changed = true;

                        if (changed) {
                            // flush the following pages, up to page MAX_PAGES_TO_FLUSH
                            int i = key.pageNo() + 1;
                            do {
                                String pageKey = key.key(i);
                                if (cache.exists(pageKey)) {
                                    log.debug("flushing page: {} - {}", key, i);
                                    cache.remove(pageKey);
                                } else break;
                                i++;
                            } while (i <= MAX_PAGES_TO_FLUSH);
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
