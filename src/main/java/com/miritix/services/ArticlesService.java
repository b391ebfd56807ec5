package com.miritix.services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/*
 * Implement this service when fetching lists of articles for the individual screens
 */
public interface ArticlesService {
	/*
	 * Meant for clients fetching a list of articles.
	 */
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/{cat5}/")
	public EntityList<Article> GetArticlesForSiteBySubCategories5(
			@Path("siteName") String siteName,
			@Path("cat1") String categoryBreadCrumbCat1,
			@Path("cat2") String categoryBreadCrumbCat2,
			@Path("cat3") String categoryBreadCrumbCat3,
			@Path("cat4") String categoryBreadCrumbCat4,
			@Path("cat5") String categoryBreadCrumbCat5,
			@Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize,
			@Query("all") Boolean all, @Query("keywords") Boolean keywords);

	/**
	 * Callback form of the five-level lookup. Retrofit runs the request off the calling thread and
	 * delivers the result to the callback, so this method returns nothing.
	 */
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/{cat5}/")
	public void GetArticlesForSiteBySubCategories5(
			@Path("siteName") String siteName,
			@Path("cat1") String categoryBreadCrumbCat1,
			@Path("cat2") String categoryBreadCrumbCat2,
			@Path("cat3") String categoryBreadCrumbCat3,
			@Path("cat4") String categoryBreadCrumbCat4,
			@Path("cat5") String categoryBreadCrumbCat5,
			@Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize,
			@Query("all") Boolean all, @Query("keywords") Boolean keywords,
			Callback<EntityList<Article>> response);

	/*
	 * Meant for clients fetching a list of articles.
	 */
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/")
	public EntityList<Article> GetArticlesForSiteBySubCategories4(
			@Path("siteName") String siteName,
			@Path("cat1") String categoryBreadCrumbCat1,
			@Path("cat2") String categoryBreadCrumbCat2,
			@Path("cat3") String categoryBreadCrumbCat3,
			@Path("cat4") String categoryBreadCrumbCat4,
			@Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize,
			@Query("all") Boolean all, @Query("keywords") Boolean keywords);

	/**
	 * Callback form of the four-level lookup. The path segments must be given in breadcrumb order,
	 * because cat1 through cat4 fill the URL left to right.
	 */
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/")
	public void GetArticlesForSiteBySubCategories4(
			@Path("siteName") String siteName,
			@Path("cat1") String categoryBreadCrumbCat1,
			@Path("cat2") String categoryBreadCrumbCat2,
			@Path("cat3") String categoryBreadCrumbCat3,
			@Path("cat4") String categoryBreadCrumbCat4,
			@Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize,
			@Query("all") Boolean all, @Query("keywords") Boolean keywords,
			Callback<EntityList<Article>> response);

	/*
	 * Meant for clients fetching a list of articles.
	 */
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/")
	public EntityList<Article> GetArticlesForSiteBySubCategories3(
			@Path("siteName") String siteName,
			@Path("cat1") String categoryBreadCrumbCat1,
			@Path("cat2") String categoryBreadCrumbCat2,
			@Path("cat3") String categoryBreadCrumbCat3,
			@Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize,
			@Query("all") Boolean all, @Query("keywords") Boolean keywords);

	/*
	 * Meant for clients fetching a list of articles.
	 */
	@GET("/{siteName}/{cat1}/{cat2}/")
	public EntityList<Article> GetArticlesForSiteBySubCategories2(
			@Path("siteName") String siteName,
			@Path("cat1") String categoryBreadCrumbCat1,
			@Path("cat2") String categoryBreadCrumbCat2,
			@Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize,
			@Query("all") Boolean all, @Query("keywords") Boolean keywords);

    /*
	 * Meant for clients fetching a list of articles.
	 */
	@GET("/{siteName}/{cat1}/")
	public EntityList<Article> GetArticlesForSiteByCategory(
			@Path("siteName") String siteName,
			@Path("cat1") String categoryBreadCrumbCat1,
			@Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize,
			@Query("all") Boolean all, @Query("keywords") Boolean keywords);

	/*
	 * Meant for clients fetching a list of articles.
	 */
	@GET("/{siteName}/{cat1}/")
	public void GetArticlesForSiteByCategory(
			@Path("siteName") String siteName,
			@Path("cat1") String categoryBreadCrumbCat1,
			@Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize,
			@Query("all") Boolean all, @Query("keywords") Boolean keywords,
			Callback<EntityList<Article>> response);

	/*
	 * Meant for clients fetching a list of articles.
	 */
	@GET("/{siteName}/{cat1}/{cat2}/")
	public void GetArticlesForSiteBySubCategories2(
			@Path("siteName") String siteName,
			@Path("cat1") String categoryBreadCrumbCat1,
			@Path("cat2") String categoryBreadCrumbCat2,
			@Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize,
			@Query("all") Boolean all, @Query("keywords") Boolean keywords,
			Callback<EntityList<Article>> response);

	/*
	 * Meant for clients fetching a list of articles.
	 */
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/")
	public void GetArticlesForSiteBySubCategories3(
			@Path("siteName") String siteName,
			@Path("cat1") String categoryBreadCrumbCat1,
			@Path("cat2") String categoryBreadCrumbCat2,
			@Path("cat3") String categoryBreadCrumbCat3,
			@Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize,
			@Query("all") Boolean all, @Query("keywords") Boolean keywords,
			Callback<EntityList<Article>> response);

	/*
	 * Meant for searching articles.
	 */
	@POST("/search")
	public EntityList<Article> Search(
			@Body ArticleSearchQueryParam articleSearchQueryParams,
			@Query("keywords") Boolean keywords);

	/*
	 * Meant for searching articles.
	 */
	@POST("/search")
	public void Search(@Body ArticleSearchQueryParam articleSearchQueryParams,
			@Query("keywords") Boolean keywords,
			Callback<EntityList<Article>> response);

	/*
	 * Fetches the articles tagged with a keyword
	 */
	@GET("/{siteName}/keyword/{group}/{keyword}/")
	public EntityList<Article> GetArticlesByKeyword(
			@Path("siteName") String siteName, @Path("group") String group,
			@Path("keyword") String keyword);

	/*
	 * Fetches the articles tagged with a keyword
	 */
	@GET("/{siteName}/keyword/{group}/{keyword}/")
	public void GetArticlesByKeyword(@Path("siteName") String siteName,
			@Path("group") String group, @Path("keyword") String keyword,
			Callback<EntityList<Article>> response);

    /**
     * Blocking form of the single-article fetch. The path has no trailing slash, unlike the list
     * endpoints, so this route must stay distinct from "/{siteName}/{cat1}/". Null query values
     * are left out of the URL by Retrofit.
     */
    @GET("/{siteName}/{articleId}")
    public Article GetArticleForSiteByArticleId(
			@Path("siteName") String siteName, @Path("articleId") String articleId,
			@Query("ww") Boolean ww, @Query("related") Boolean related,
			@Query("keywords") Boolean keywords);

    /*
     * Meant for clients requesting a single article.
     */
    @GET("/{siteName}/{articleId}")
    public void GetArticleForSiteByArticleId(
            @Path("siteName") String siteName, @Path("articleId") String articleId,
            @Query("ww") Boolean ww, @Query("related") Boolean related,
            @Query("keywords") Boolean keywords,
            Callback<Article> response);

    /*
     * Meant for clients requesting the body of a single article.
     */
    @GET("/{siteName}/{articleId}/body/")
    public ArticleBody GetArticleBodyForSiteByArticleId(
            @Path("siteName") String siteName, @Path("articleId") String articleId,
            @Query("ww") Boolean ww);

    /*
     * Meant for clients requesting the body of a single article.
     */
    @GET("/{siteName}/{articleId}/body/")
    public void GetArticleBodyForSiteByArticleId(
            @Path("siteName") String siteName, @Path("articleId") String articleId,
            @Query("ww") Boolean ww,
            Callback<ArticleBody> response);

    /*
     * Meant for clients requesting a list of comments for an article
     */
    @GET("/{siteName}/{articleId}/comments/")
    public EntityList<Comment> GetArticleCommentsForSiteByArticleId(
            @Path("siteName") String siteName, @Path("articleId") String articleId,
            @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize,
            @Query("sortOrder") Integer sortOrder,
            @Query("loadUserProfiles") Boolean loadUserProfiles);

    /*
     * Meant for clients requesting a list of comments for an article
     */
    @GET("/{siteName}/{articleId}/comments/")
    public void GetArticleCommentsForSiteByArticleId(
            @Path("siteName") String siteName, @Path("articleId") String articleId,
            @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize,
            @Query("sortOrder") Integer sortOrder,
            @Query("loadUserProfiles") Boolean loadUserProfiles,
            Callback<EntityList<Comment>> response);

    /*
     * Meant for clients posting a comment to an article
     */
    @POST("/{siteName}/{articleId}/comments/")
    public Void PostComment(
            @Path("siteName") String siteName, @Path("articleId") String articleId,
            @Body Comment comment);

    /*
     * Meant for clients posting a comment to an article
     */
    @POST("/{siteName}/{articleId}/comments/")
    public void PostComment(
            @Path("siteName") String siteName, @Path("articleId") String articleId,
            @Body Comment comment,
            Callback<Void> response);

    /**
     * Get the most viewed stories of a group
     *
     * @param groupId The group to fetch the stories for
     * @param keywords Do you want keywords too
     * @param ww Is this a world wide story
     * @return The most viewed stories of the group
     */
    @GET("/mostpopularstories/{group}/")
    public ArrayList<Article> GetMostViewedStories(
            @Path("group") String groupId, @Query("keywords") Boolean keywords,
            @Query("ww") Boolean ww);

    /*
     * Get the most viewed stories of a group
     */
    @GET("/mostpopularstories/{group}/")
    public void GetMostViewedStories(
            @Path("group") String groupId, @Query("keywords") Boolean keywords,
            @Query("ww") Boolean ww,
            Callback<ArrayList<Article>> response);

    /**
     * Get the most popular stories
     */
    @GET("/mostpopularstories")
    public ArrayList<Article> GetMostPopularStories(@Query("keywords") Boolean keywords,
            @Query("ww") Boolean ww);

    /*
     * Get the most popular stories
     */
    @GET("/mostpopularstories")
    public void GetMostPopularStories(@Query("keywords") Boolean keywords,
            @Query("ww") Boolean ww,
            Callback<ArrayList<Article>> response);


    /**
     * Most-read articles for a site. The site value is bound to the "siteName" segment even though
     * the parameter is named siteId. fromDate is sent as a plain string, so the caller has to
     * produce whatever date text the server expects.
     */
    @GET("/{siteName}/mostread/")
    public ArrayList<Article> GetMostReadArticles(
            @Path("siteName") String siteId, @Query("fromDate") String fromDate,
            @Query("keywords") Boolean keywords, @Query("ww") Boolean ww);

    /**
     * Callback form of the most-read lookup. It takes the same arguments and uses the same path
     * binding as the blocking form.
     */
    @GET("/{siteName}/mostread/")
    public void GetMostReadArticles(
            @Path("siteName") String siteId, @Query("fromDate") String fromDate,
            @Query("keywords") Boolean keywords, @Query("ww") Boolean ww,
            Callback<ArrayList<Article>> response);

    /**
     * Sends many site and category requests in one POST. The reply is a list holding one
     * EntityList per entry in articleInfoParams. An empty input list gives an empty reply, as far
     * as the server allows.
     */
    @POST("/multicategory")
    public ArrayList<EntityList<Article>> GetArticlesForSitesAndCategories(
            @Body ArrayList<ArticleInfoParam> articleInfoParams,
            @Query("all") Boolean all, @Query("keywords") Boolean keywords,
            @Query("ww") Boolean ww);

    /**
     * Callback form of the multicategory fetch. The outer list in the callback result lines up
     * with the request entries.
     */
    @POST("/multicategory")
    public void GetArticlesForSitesAndCategories(@Body ArrayList<ArticleInfoParam> articleInfoParams,
            @Query("all") Boolean all, @Query("keywords") Boolean keywords,
            @Query("ww") Boolean ww,
            Callback<ArrayList<EntityList<Article>>> response);

    /**
     * Returns the first article title for one breadcrumb. The breadcrumb fills a single path
     * segment, so a value holding "/" would be split into several segments.
     */
    @GET("/{siteName}/{categoryBreadCrumb}/FirstArticleTitle/")
    public String GetFirstArticleTitle(
            @Path("siteName") String siteName,
            @Path("categoryBreadCrumb") String categoryBreadCrumb);

    /**
     * Callback form of the first-title lookup. It has the same single-segment rule for
     * categoryBreadCrumb.
     */
    @GET("/{siteName}/{categoryBreadCrumb}/FirstArticleTitle/")
    public void GetFirstArticleTitle(@Path("siteName") String siteName,
            @Path("categoryBreadCrumb") String categoryBreadCrumb,
            Callback<String> response);

    /**
     * Live update info requested by POST body. It shares the "/LiveArticleInfo" root with the GET
     * overload below, which puts the paging values in the path instead.
     */
    @POST("/LiveArticleInfo")
    public PagedList<LiveUpdateArticleInfo> GetLiveArticleInfo(@Body LiveUpdateArticleParam params);

    /**
     * In this form pageSize and pageNo are path segments given as strings and in that order, so
     * all three values are required to build the URL.
     */
    @GET("/LiveArticleInfo/{articleId}/{pageSize}/{pageNo}")
    public PagedList<LiveUpdateArticleInfo> GetLiveArticleInfo(
            @Path("articleId") String articleId, @Path("pageSize") String pageSize,
            @Path("pageNo") String pageNo);

    /**
     * Get Live Updates For An Article
     */
    @POST("/LiveArticleInfo")
    public void GetLiveArticleInfo(@Body LiveUpdateArticleParam params,
            Callback<PagedList<LiveUpdateArticleInfo>> response);

    /**
     * Get Live Updates For An Article
     */
    @GET("/LiveArticleInfo/{articleId}/{pageSize}/{pageNo}")
    public void GetLiveArticleInfo(
            @Path("articleId") String articleId, @Path("pageSize") String pageSize,
            @Path("pageNo") String pageNo,
            Callback<PagedList<LiveUpdateArticleInfo>> response);
}
