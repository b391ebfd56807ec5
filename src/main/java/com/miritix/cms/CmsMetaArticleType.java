/*
 * Integer codes for kinds of meta article, kept as plain constants.
 */
package com.miritix.cms;

public class CmsMetaArticleType {

	
	public static final int Aggregation = 6;
	public static final int Article = 1;
	public static final int ExternalUrl = 3;
	
}
