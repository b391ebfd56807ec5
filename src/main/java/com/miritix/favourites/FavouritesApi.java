/*
 * Static entry point for favourites that forwards each call to one replaceable implementation, by
 * default the cache-backed one. setApi swaps that implementation for all later calls.
 * toggleFavourite checks membership by article id, then removes or adds.
 */
package com.miritix.favourites;

import app.Callback;

import com.miritix.services.Article;

import java.util.ArrayList;

public class FavouritesApi {
	private static FavouritesApiImpl api = new FavouriteCacheImpl();
	
	public static void setApi(FavouritesApiImpl api) {
		FavouritesApi.api = api;
	}
	
	public static boolean isFavourite(String articleId) {
		return api.isFavourite(articleId);
	}
	
	public static void toggleFavourite(Article article) {
		if(api.isFavourite(article.getArticleId())) {
			api.remove(article.getArticleId());
		}
		else {
			api.add(article);
		}
	}
	
	public static void list(Callback<ArrayList<Article>> cb) {
		api.list(cb);
	}
	
	public interface FavouritesApiImpl {
		boolean isFavourite(String articleId);
		Article get(String articleId);
		boolean add(Article article);
		boolean remove(String articleId);
		void list(Callback<ArrayList<Article>> cb);
	}
}
