/*
 * Describes one content category, mapped from JSON: its URL, ad zone, breadcrumb, section link and
 * category type. getArticles turns these into a Cms.getArticles call with a fixed page size of 10,
 * building the request URL from the type, and records the deepest page requested. The deprecated
 * getFeaturedAd keeps the last fetched ad in memory and allows at most one fetch attempt every ten
 * minutes. The section object is transient and ignored by JSON, so only sectionId is serialised.
 */
package com.miritix.cms;

import app.Callback;
import app.StringUtils;

import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class CmsCategory {
	
	
	public static final int PAGE_SIZE=10;
	
	private String url;
	String name;
	private String adZone;
	

	private String id;
	
	private String featureAdUrl;
	private String breadcrumb;
	private String sectionId;
	private CategoryType type =CategoryType.Article;
	int maxPages=0;
	@JsonIgnore
	private transient CmsSection section;

	public String getUrl() {
		return url;
	}
	
	/**
	 * The ad zone defaults to the URL only while it is still empty, so a later setAdZone call
	 * still overrides it.
	 */
	public void setUrl(String url) {
		this.url = url;
		if (StringUtils.isEmpty(adZone)) {
			adZone = url;
		}
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	@JsonIgnore
	public CmsSection getSection() {
		return section;
	}
	
	/**
	 * A null section leaves the previous sectionId unchanged.
	 */
	@JsonIgnore
	public void setSection(CmsSection section) {
		this.section = section;
		if (section != null) {
			sectionId = section.getId();
		}
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getFeatureAdUrl() {
		return featureAdUrl;
	}
	
	public void setFeatureAdUrl(String featureAdUrl) {
		this.featureAdUrl = featureAdUrl;
	}
	
	public String getBreadcrumb() {
		return breadcrumb;
	}
	
	public void setBreadcrumb(String breadcrumb) {
		this.breadcrumb = breadcrumb;
	}
	
	public CategoryType getType() {
		return type;
	}
	public void setType(CategoryType type) {
		this.type = type;
	}
	
	@JsonIgnore
	private transient CmsFeaturedAd featuredAd;
	
	@JsonIgnore
	@Deprecated
	private transient long featuredAdLastCheck=0;
	
	/**
	 * Compared against System.currentTimeMillis differences: 600000 ms is 10 minutes.
	 */
	private static final long FEATURE_AD_UPDATE_TIME = 600000L;
	@Deprecated
	public void getFeaturedAd(final Callback<CmsFeaturedAd> cb) {
		
		// A cached ad is returned without any request. With no ad URL, or within ten minutes of
		// the last attempt, the method returns without invoking the callback.
		if (featuredAd != null) {
			cb.onResult(featuredAd);
			return;
		}
		
		if (StringUtils.isEmpty(featureAdUrl)) return; 
		
		if ( (System.currentTimeMillis()-featuredAdLastCheck) < FEATURE_AD_UPDATE_TIME ) return;
		
		// The timestamp is stored before the request, so a failed fetch also starts the ten-minute
		// wait. Because the field starts at 0, the first call always proceeds.
		featuredAdLastCheck = System.currentTimeMillis();
		
		Cms.getFeaturedAd(featureAdUrl, new Callback<CmsFeaturedAd>() {
			@Override
			public void onResult(CmsFeaturedAd result) {
				featuredAd = result;
				cb.onResult(result);
			}
			@Override
			public void onError(Throwable error) {
				cb.onError(error);
			}
		});
	}
	
	public void getArticles(int page, boolean cacheGet, Callback<EntityList<Article>> cb) {
		// maxPages only ever grows; requesting page 3 and then page 1 leaves it at 3.
		if (page > maxPages ) maxPages=page;
		
		Cms.getArticles(type, getCmsUrl(), page,PAGE_SIZE , cacheGet, cb);
	}
	
	
	private String getCmsUrl() {
		// Multimedia categories add their breadcrumb as a query parameter, for example url +
		// "?breadcrumb=" + breadcrumb; every other type uses the plain URL.
		if (type == CategoryType.Multimedia)
			return getUrl() + "?breadcrumb=" + this.getBreadcrumb();
		
		return getUrl();
	}

	public String getAdZone() {
		return adZone;
	}

	public void setAdZone(String adZone) {
		this.adZone = adZone;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
	
}
