/*
 * Holds the synopsis text and URL that Cms.getFeaturedAd copies from an article.
 */
package com.miritix.cms;

public class CmsFeaturedAd
{
	public String text;
	public String url;
}
