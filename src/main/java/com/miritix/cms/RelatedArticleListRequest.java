/*
 * Request for related articles that runs ArticleService.cleanRelatedArticle on each entry before
 * Request.success, so the list handed on already holds the cleaned articles.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.Cache;
import com.miritix.rest.Request;
import com.miritix.services.RelatedArticle;

import java.util.ArrayList;

import retrofit.client.Response;

public class RelatedArticleListRequest extends Request<ArrayList<RelatedArticle>> {

	public RelatedArticleListRequest(Callback<ArrayList<RelatedArticle>> cb, String key, long ttl, Cache cache) {
		super(cb,key,ttl,cache);
		
	}
	public RelatedArticleListRequest(Callback<ArrayList<RelatedArticle>> cb) {
		super(cb);
	}
	
	@Override
	public void success(ArrayList<RelatedArticle> articleList, Response resp) {
		
		for (RelatedArticle article : articleList) {
			ArticleService.cleanRelatedArticle(article);
		}

		super.success(articleList, resp);
	}

}
