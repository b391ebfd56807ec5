/*
 * Request for a list of gallery items that passes each item through
 * ArticleService.cleanGalleryItem before Request.success, so downstream code receives only cleaned
 * items.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.Cache;
import com.miritix.rest.Request;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;

import retrofit.client.Response;

public class GalleryRequest extends Request<EntityList<GalleryItem>> {

	
	public GalleryRequest(Callback<EntityList<GalleryItem>> cb, String key, long ttl, Cache cache) {
		super(cb,key,ttl,cache);
			
	}
	public GalleryRequest(Callback<EntityList<GalleryItem>> cb) {
		super(cb);
	}
	
	@Override
	public void success(EntityList<GalleryItem> articleList, Response resp) {
		
		for (GalleryItem item : articleList.getEntities()) {
			ArticleService.cleanGalleryItem(item);
		}

		super.success(articleList, resp);
	}

}
