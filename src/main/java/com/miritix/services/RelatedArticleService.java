/*
 * Retrofit 1 interface with one GET endpoint that looks up related articles by id. It comes in a
 * Callback form and a synchronous form on the same path.
 */
package com.miritix.services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface RelatedArticleService {
    @GET("/{articleId}")
    void GetRelatedArticlesByArticleId(@Path("articleId") String articleId, Callback<ArrayList<RelatedArticle>> cb);
    @GET("/{articleId}")
    ArrayList<RelatedArticle> GetRelatedArticlesByArticleId(@Path("articleId") String articleId);
}
