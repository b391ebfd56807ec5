/*
 * Static helpers for reading article metadata: detecting live-update articles and turning numeric
 * site IDs into fixed site-name strings.
 */
package com.miritix.cms;

import com.miritix.services.Article;

public class CmsUtil
{
	/**
	 * True when either the "Live" key or the "live" key holds "updates", ignoring case; && binds
	 * tighter than ||, so each key is tested separately. A null article or null properties gives
	 * false.
	 */
	public static boolean isLiveUpdateArticle(Article article) {
		return ( (article != null && article.getExtendedProperties() != null && article.getExtendedProperties().containsKey("Live")) 
				&& "updates".equalsIgnoreCase(article.getExtendedProperties().get("Live"))) 
				|| 
				(article != null && article.getExtendedProperties() != null && article.getExtendedProperties().containsKey("live")) 
				&& "updates".equalsIgnoreCase(article.getExtendedProperties().get("live"));
		
	}

	//maps a site id to the name of the site an article was created on

	public static String getSiteName(Article article) {
		return getSiteName(article.getSiteId());
	}
	/**
	 * A null ID and any ID without a case, such as 6 or 42, both return the same name as ID 5.
	 */
	public static String getSiteName(Integer siteId) {
		
		if (siteId == null)
			return "News24";
		
		String siteName;
		switch (siteId) {
		case 1:
			siteName = "Wheels";
			break;
		case 2:
			siteName = "Parent";
			break;
		case 3:
			siteName = "Sport";
			break;
		case 4:
			siteName = "Channel";
			break;
		case 5:
			siteName = "News24";
			break;
		case 7:
			siteName = "Nuus24";
			break;
		case 8:
			siteName = "DieBurger";
			break;
		case 9:
			siteName = "Beeld";
			break;
		case 11:
			siteName = "CityPress";
			break;
		case 13:
			siteName = "Women24";
			break;
		case 15:
			siteName = "Food24";
			break;
		case 17:
			siteName = "Fin24";
			break;
		case 18:
			siteName = "Sake";
			break;
		case 19:
			siteName = "Health24";
			break;
		case 20:
			siteName = "Isizulu";
			break;
		case 21:
			siteName = "Kenya";
			break;
		case 23:
			siteName = "Nigeria";
			break;
		case 41:
			siteName = "Traveller24";
			break;
		default:
			siteName = "News24";
			break;
		}
		return siteName;
	}
	
}
