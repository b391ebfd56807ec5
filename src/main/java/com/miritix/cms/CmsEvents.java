/*
 * String event names for article, collection and category activity, plus the payload that
 * accompanies a collection update.
 */
package com.miritix.cms;

import com.miritix.services.EntityList;

public class CmsEvents
{
	public static class Article
	{
		public static String Click = "article.click";
		public static String View = "article.view";
	
	}

	public static class ArticleCollection {
		public static String Updated = "articlecollection.updated";
		
		/**
		 * Pairs the ID of the updated collection with its freshly loaded article list.
		 */
		public static class UpdateEventArgs {
			public final String collectionID;
			public final EntityList<com.miritix.services.Article> collection;
			
			public UpdateEventArgs(String collectionID, EntityList<com.miritix.services.Article> result)
			{
				this.collectionID = collectionID;
				this.collection = result;
			}
		}
	}
	
	public static class Category {
		
		public static String Click = "category.click";
		public static String View = "category.view";
	}

	
}
