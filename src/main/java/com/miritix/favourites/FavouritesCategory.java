package com.miritix.favourites;

import app.Callback;

import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsSection;
import com.miritix.services.Article;
import com.miritix.services.EntityList;

import java.util.ArrayList;

/**
 * Pseudo category whose articles are the user's favourites, paged locally.
 */
public class FavouritesCategory extends CmsCategory {
	private final static String ID = "favourites";
	
	public FavouritesCategory() {
		setName("Favourites");
		setId(ID);
		
		CmsSection section = new CmsSection();
		section.setId(ID);
		section.setColor("#efefef");
		section.setLogo("ic_favourites");
		section.setName("Favourites");
		setSection(section);
	}
	
	@Override
	public void getArticles(final int page, boolean cacheGet, final Callback<EntityList<Article>> cb) {
		FavouritesApi.list(new Callback<ArrayList<Article>>() {
			@Override
			public void onResult(ArrayList<Article> articles) {
				EntityList<Article> res = new EntityList<>();
				ArrayList<Article> results = new ArrayList<>();
				res.setPageNo(page);
				// Pages are fixed at 10 and numbered from 1.
				res.setPageSize(PAGE_SIZE);
				
				// Example: with 23 favourites, page 3 gives start 20, left 3, end 23; page 4 gives
				// left -7 and an empty page.
				int start = (page-1) * PAGE_SIZE;
				int left = articles.size() - start; // the number of remaining articles
				
				if(left < 1) { // no more articles available
					res.setTotalEntities(0);
					res.setEntities(results);
					cb.onResult(res);
				}
				else {
					int end;
					if(left >= PAGE_SIZE) {
						// at least a full page of articles remains from the current page on
						end = start + PAGE_SIZE;
					}
					else {
						// less than a full page remains
						end = articles.size(); // go to the end of the list
					}
					
					for (int i = start; i < end; i++) {
						// write remaining articles from list to article-list
						results.add(articles.get(i));
					}
					
					// The reported total is the count on this page (at most 10), not the full list
					// size.
					if(left > PAGE_SIZE) {
						left = PAGE_SIZE; // limit to the page size
					}
					
					res.setTotalEntities(left);
					res.setEntities(results);
					cb.onResult(res);
				}
			}
			
			@Override
			public void onError(Throwable error) {
				cb.onError(error);
			}
		});
	}
	
	@Override
	public CmsSection getSection() {
		return super.getSection();
	}
}
