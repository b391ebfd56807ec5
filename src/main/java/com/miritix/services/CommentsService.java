/*
 * Posts a CommentParam as JSON to /{objectId} and reads back a Boolean, either blocking or, in the
 * Callback form, asynchronously.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CommentsService  {

    @POST("/{objectId}")
    public Boolean CommentAction(
            @Path("objectId") String objectId,
            @Body CommentParam param);

    @POST("/{objectId}")
    public void CommentAction(
            @Path("objectId") String objectId,
            @Body CommentParam param,
            Callback<Boolean> response);
}
