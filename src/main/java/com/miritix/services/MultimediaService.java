/*
 * Retrofit 1 interface for the multimedia API. Each endpoint comes as an async form, which hands
 * an EntityList page to a Callback, and a synchronous form, which returns it directly. Path
 * arguments fill URL segments, and paging and the breadcrumb are sent as query parameters.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MultimediaService {
	/**
	 * The two Path values form a two-segment URL, and pageNo, pageSize and breadcrumb go into the
	 * query string. Retrofit leaves out a query parameter whose value is null, so passing null for
	 * breadcrumb drops it from the request.
	 */
	@GET("/{siteName}/{itemSize}")
	void GetMultimediaArticles(@Path("siteName") String siteName, 
			@Path("itemSize") String itemSize, 
			@Query("pageNo") Integer pageNo, 
			@Query("pageSize") Integer pageSize, 
			@Query("breadcrumb") String breadcrumb, 
			Callback<EntityList<Article>> cb);

	@GET("/{siteName}/{itemSize}")
	EntityList <Article> GetMultimediaArticles(@Path("siteName") String siteName, 
			@Path("itemSize") String itemSize, 
			@Query("pageNo") Integer pageNo, 
			@Query("pageSize") Integer pageSize, 
			@Query("breadcrumb") String breadcrumb);

	/**
	 * Three path segments, which the server can tell apart from the two-segment listing above by
	 * segment count alone.
	 */
	@GET("/{siteName}/{galleryName}/{itemSize}")
	void GetTopStoriesGalleryItems(@Path("siteName") String siteName, 
			@Path("galleryName") String galleryName, 
			@Path("itemSize") String itemSize, 
			@Query("pageNo") Integer pageNo, 
			@Query("pageSize") Integer pageSize, 
			Callback<EntityList<GalleryItem>> cb);

	@GET("/{siteName}/{galleryName}/{itemSize}")
	EntityList <GalleryItem> GetTopStoriesGalleryItems(@Path("siteName") String siteName, 
			@Path("galleryName") String galleryName, 
			@Path("itemSize") String itemSize, 
			@Query("pageNo") Integer pageNo, 
			@Query("pageSize") Integer pageSize);

	/**
	 * Same three-segment shape as the gallery route above, except that the last segment is the
	 * literal items and the first is an article id.
	 */
	@GET("/{cmsArticleId}/{itemSize}/items")
	void GetGalleryArticleItems(@Path("cmsArticleId") String cmsArticleId, 
			@Path("itemSize") String itemSize, 
			@Query("pageNo") Integer pageNo, 
			@Query("pageSize") Integer pageSize, 
			Callback<EntityList<GalleryItem>> cb);

	@GET("/{cmsArticleId}/{itemSize}/items")
	EntityList <GalleryItem> GetGalleryArticleItems(@Path("cmsArticleId") String cmsArticleId, 
			@Path("itemSize") String itemSize, 
			@Query("pageNo") Integer pageNo, 
			@Query("pageSize") Integer pageSize);



}
