/*
 * Fetches a single article and runs ArticleService.cleanArticle on it before the base Request
 * success handling, so that handling receives the cleaned article.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.Cache;
import com.miritix.rest.Request;
import com.miritix.services.Article;

import retrofit.client.Response;

public class ArticleRequest extends Request<Article>
{
    public ArticleRequest(Callback<Article> cb, String cacheKey, long cacheTime, Cache cache)
    {
        super(cb, cacheKey, cacheTime, cache);
    }

    public ArticleRequest(Callback<Article> cb)
    {
        super(cb);
    }

    @Override
    public void success(Article result, Response resp)
    {
        ArticleService.cleanArticle(result);
        super.success(result, resp);
    }
}
