/*
 * Request for a page of comments that strips HTML from each non-empty comment body before handing
 * the list to Request.success.
 */
package com.miritix.cms;

import app.Callback;
import app.StringUtils;

import com.miritix.rest.Cache;
import com.miritix.rest.Request;
import com.miritix.services.Comment;
import com.miritix.services.EntityList;

import retrofit.client.Response;

public class CommentListRequest extends Request<EntityList<Comment>> {

	public CommentListRequest(Callback<EntityList<Comment>> cb, String key, long ttl, Cache cache) {
		super(cb,key,ttl,cache);
			
	}
	public CommentListRequest(Callback<EntityList<Comment>> cb) {
		super(cb);
	}
	
	@Override
	public void success(EntityList<Comment> commentList, Response resp) {
		
		
		for (Comment comment : commentList.getEntities()) {
			if (StringUtils.isNotEmpty(comment.getBody())) {
				// Cleaning happens before super.success, so whatever receives the list sees only
				// the stripped bodies. This relies on Cms.setInstance having run, because
				// stripHtml goes through the instance.
				comment.setBody(Cms.stripHtml(comment.getBody()));
			}
		}

		super.success(commentList, resp);
	}

}
