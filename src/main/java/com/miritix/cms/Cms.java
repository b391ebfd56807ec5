/*
 * Cms is the abstract, process-wide entry point to the content services. An app subclasses it to
 * supply credentials, the service URL, the JSON mapper, the event bus and threading, then
 * registers it with setInstance. The static helpers go through instance() to the Article,
 * Component and Vote services, which are created on first use and reused. svc builds a Retrofit
 * proxy for an endpoint and adds the auth headers to each request. setInstance must run before any
 * static helper, because instance() only logs and then returns whatever is stored.
 */
package com.miritix.cms;

import app.Callback;
import app.EventBus;

import com.miritix.rest.Cache;
import com.miritix.rest.support.JacksonConverter;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.services.VoteResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.OkHttpClient;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public abstract class Cms
{
	private static final Logger log = LoggerFactory.getLogger(Cms.class);
	/**
	 * How long to cache an article
	 */
	public static final long ARTICLE_CACHE_TIME = 900000L;

	/**
	 * How long to cache comments - currently 15 mins like articles
	 */
	public static final long COMMENTS_CACHE_TIME = ARTICLE_CACHE_TIME;

	/**
	 * How many comments to load per page
	 */
	public static final int COMMENTS_PAGE_SIZE = 20;

	/**
	 * Captures in group 1 a quoted src URL that starts with http and contains the timeline embed
	 * path; the lazy quantifiers stop the match at the first closing quote.
	 */
	static Pattern timelineArticlePattern = Pattern.compile("src=[\"'](http.*?embed\\.verite\\.co/timeline/?.*?)['\"]");
	
	VoteService	_voteService; 
	ArticleService _articleService;
	ComponentService _componentService;
	
	/**
	 * current running instance of CmsService
	 */
	static Cms _instance;

	/**
	 * @return the current runing instance of CmsService
	 */
	public static Cms instance()
	{
		// A missing instance is only logged, so the caller receives null and fails on its next
		// call.
		if (_instance == null) {
			log.error("you need to call Cms.setInstance before calling Cms.instnace(), have you configured the cms module?");
			
		}
		return _instance;
	}
	
	/**
	 * Replaces any earlier instance; each Cms keeps its own service objects, so the services built
	 * by a previous instance are not reused.
	 */
	public static void setInstance(Cms service) {
		_instance = service;
	}
	
	
	
	public static void getVoteOptions(String parentArticleID, Callback<VoteResult> cb) {
		instance().voteService().getVoteOptions(parentArticleID, cb);
	}
	
	public static void getArticle(String articleID, Callback<Article> cb) {
		instance().articleService().getArticle(articleID, cb);
	} 
	public static void getArticles(CategoryType ct, String cmsUrl, int page, int pageSize, boolean cacheGet, Callback<EntityList<Article>> cb) {
		instance().articleService().getArticles(ct, cmsUrl, page, pageSize, cacheGet, cb);
	} 
	
	/**
	 * Requests page 1 with page size 1, bypassing the cache, and turns the first article's
	 * synopsis and URL into a CmsFeaturedAd. If the list is empty, the callback is not invoked at
	 * all; errors are passed straight through.
	 */
	public static void getFeaturedAd(String featureAdUrl, final Callback<CmsFeaturedAd> callback) {
		instance().articleService().getArticlesNoCache(featureAdUrl,1,1,true, new Callback<EntityList<Article>>() {
			@Override
			public void onResult(EntityList<Article> result) {
				if (result.getEntities().size() > 0 ) {
					CmsFeaturedAd ad = new CmsFeaturedAd();
					ad.text = result.getEntities().get(0).getSynopsis();
					ad.url = result.getEntities().get(0).getArticleURL();
					callback.onResult(ad);
				}
			}
			@Override
			public void onError(Throwable error) {
				callback.onError(error);
			}
		});
	}
	
	/**
	 * Numeric type codes are checked first; only an article whose code matches none of them
	 * reaches the extended-property checks, and NEWS is the fallback. For example, code 2 with
	 * {"live":"Updates"} returns LIVEUPDATE.
	 */
	public static CmsType getArticleType(Article a)
	{
		if (a.getType() == CmsArticleType.COMPETITION) {
			return CmsType.COMPETITION;
		}
		if (a.getType() == CmsArticleType.GALLERY) {
			return CmsType.GALLERY;
		}
		if (a.getType() == CmsArticleType.LIVEUPDATE) {
			return CmsType.LIVEUPDATE;
		}
		if (a.getType() == CmsArticleType.META) {
			return CmsType.META;
		}
		if (a.getType() == CmsArticleType.VIDEO) {
			return CmsType.VIDEO;
		}
		if (a.getType() == CmsArticleType.VOTE) {
			return CmsType.VOTE;
		}
		if (a.getType() == CmsArticleType.RECIPE) {
			return CmsType.RECIPE;
		}
		if (a.getType() == CmsArticleType.RESTURANT) {
			return CmsType.RESTURANT;
		}		
		if (a.getExtendedProperties() != null) {
			// "Live" takes precedence: if it is present with any other value, "live" is not
			// consulted. CmsUtil.isLiveUpdateArticle checks both keys independently, so
			// {"Live":"no","live":"updates"} counts as live there but not here.
			String live = a.getExtendedProperties().get("Live");
			if (live == null) {
				live = a.getExtendedProperties().get("live");
			}
			if (live != null) {
				if (live.equalsIgnoreCase("updates")) {
					return CmsType.LIVEUPDATE;
				}
			}
		}
		
		if (a.getExtendedProperties() != null && a.getExtendedProperties().get("path") != null) {
			if (a.getExtendedProperties().get("path").endsWith("soundslider.swf")) {
				return CmsType.SOUNDSLIDE;
			}
		}
		
		return CmsType.NEWS;
	}
	


	
	/**
	 * Delegates to the registered subclass, so it requires setInstance to have run first.
	 */
	public static String stripHtml(String input) {
		return Cms.instance().stripHtmlTags(input);
	}
	
	abstract public String stripHtmlTags(String tags);
	
	/**
	 * Clients MUST implement this to define service credentials
	 */
	abstract public String getServiceUsername();
	
	/**
	 * Clients MUST implement this to define service credentials
	 */
	abstract public String getServicePassword();
	
	/**
	 * Clients MUST implement this to define service url
	 */
	abstract public String getSvcUrl();
	
	/**
	 * Clients may override this to configure rest
	 */
	protected void configureRest(RestAdapter.Builder builder) {
	}
	
	/**
	 * Each call builds a fresh OkHttp client and RestAdapter whose endpoint is getSvcUrl()
	 * followed by the suffix, for example "Components.svc". JSON is converted with the subclass's
	 * mapper.
	 */
	public <T> T svc(String suffix, Class<T> svcClass)
	{
		String endpoint = getSvcUrl() + suffix;

		LoggerFactory.getLogger(svcClass);
		
		OkHttpClient client = new OkHttpClient();
		
		RestAdapter.Builder rb = new RestAdapter.Builder().setEndpoint(endpoint)
				.setConverter(new JacksonConverter(getJsonMapper()))
			      .setRequestInterceptor(new RequestInterceptor() {
			        @Override public void intercept(RequestFacade request) {
			        	
			        	// The service username and password travel as App-Name and Validation-Key
			        	// on every request, together with the app version.
			        	request.addHeader("App-Name", getServiceUsername());
			        	request.addHeader("App-Version", getAppVersionName());
			        	request.addHeader("Validation-Key",getServicePassword());
			        	request.addHeader("Accept-Encoding", "gzip");
			        }});
		// headers carry the validation key, so they are not logged
		rb.setLogLevel(RestAdapter.LogLevel.BASIC);
		// Wraps the OkHttp client so that the gzip responses requested in the interceptor can be
		// read.
		rb.setClient(new GzippedClient(new OkClient(client)));
		
		// Runs after the defaults are set, so a subclass override can replace any of them before
		// build.
		configureRest(rb);
		
		RestAdapter restAdapter = rb.build();
		
		return restAdapter.create(svcClass);
	}
	
	public abstract EventBus events();
	
	/**
	 * Clients must implement this method to provide a list of json mapper for mapping types
	 */
	public abstract ObjectMapper getJsonMapper();
	
	public abstract String getSiteName();
	
	/**
	 * Created on first use and cached on this instance; each service is given this Cms for its
	 * settings and connectivity check.
	 */
	public ArticleService articleService(){
		if (_articleService == null)
			_articleService = new ArticleService(this);
		return _articleService; 
	}
	
	public ComponentService componentService(){
		if (_componentService == null)
			_componentService = new ComponentService(this);
		return _componentService; 
	}
	
	
	
	public VoteService voteService(){
		if(_voteService==null)
			_voteService = new VoteService(this);
		return _voteService;
	}
	
	
	/**
	 * The base class supplies no cache and returns null; subclasses override this to provide one.
	 */
	public Cache getServiceCache()
	{
		return null;
    }
	
	//override in app
	public abstract boolean isOnline();
	public abstract String getAppVersionName();
	public abstract void runOnBackgroundThread(Runnable runnable);
}
