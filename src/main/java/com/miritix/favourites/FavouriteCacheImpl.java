/*
 * Keeps favourite articles as one list in memory, persisted in the Cms service cache under the
 * class name. The list is loaded on first access and written back whole after every add or remove.
 * New favourites go to the front, and lookups scan the list for a matching article id.
 */
package com.miritix.favourites;

import app.Callback;

import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.rest.Cache;
import com.miritix.services.Article;

import java.util.ArrayList;

/**
 * Stores favourites in the service cache
 */
public class FavouriteCacheImpl implements FavouritesApi.FavouritesApiImpl {
	private static final String CACHE_KEY = FavouriteCacheImpl.class.getName();
	
	public FavouriteCacheImpl() { }
	
	ArrayList<Article> _favs = null;

	@Override
	public boolean isFavourite(String articleId) {
		return get(articleId) != null;
	}
	
	private Cache cache() {
		return Cms.instance().getServiceCache();
	}

	public ArrayList<Article> favs() {
		if(_favs == null) {
			// The stored list is read only while _favs is null; if nothing is stored, the next
			// check starts an empty list, which is first saved on a change.
			_favs = (ArrayList<Article>) cache().getNoExpire(CACHE_KEY, App.listof(Article.class));
		}
		if(_favs == null) {
			_favs = new ArrayList<Article>();
		}
		
		return _favs;
	}

	@Override
	public Article get(String articleId) {
		ArrayList<Article> list = favs();
		for (Article article : list) {
			if(article.getArticleId().equals(articleId)) {
				return article;
			}
		}
		return null;
	}

	@Override
	public boolean add(Article article) {
		favs().add(0, article);
		save();
		return true;
	}

	@Override
	public boolean remove(String articleId) {
		Article article = get(articleId);
		// If the id is absent, get returns null, removing null leaves the list as it was, and the
		// list is still saved.
		favs().remove(article);
		save();
		return false;
	}

	private void save() {
		// NO_EXPIRE with getNoExpire above keeps the list without expiry.
		cache().add(CACHE_KEY, favs(), Cache.TYPE_SQL, Cache.NO_EXPIRE);
	}

	@Override
	public void list(Callback<ArrayList<Article>> cb) {
		cb.onResult(favs());
	}
}
