/*
 * Display kinds for articles; Cms.getArticleType maps type codes and extended properties onto
 * these values.
 */
package com.miritix.cms;

public enum CmsType
{
	NEWS,
	TIMELINE,
	SOUNDSLIDE,
	LIVEUPDATE,
	VOTE,
	VIDEO,
	META,
	GALLERY,
	COMPETITION,
	RECIPE,
	RESTURANT;
}
