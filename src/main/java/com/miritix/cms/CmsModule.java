/*
 * Plugin hook that teaches the configuration JSON mapper which classes stand for which route and
 * sidebar types. Each route class is bound to its own constant name, so a polymorphic config entry
 * carrying that name deserialises to that class. The sidebar item and header are registered by
 * class alone, so their type ids come from the classes' own Jackson settings. super runs first so
 * that the base plugin's registrations are kept.
 */
package com.miritix.cms;

import com.miritix.app.SimplePlugin;
import com.miritix.ui.Sidebar;
import com.miritix.ui.WebBrowser;
import com.miritix.ui.config.ArticleRoute;
import com.miritix.ui.config.ArticleSearchRoute;
import com.miritix.ui.config.CmsCategoryRoute;
import com.miritix.ui.config.DeepLinkRoute;
import com.miritix.ui.config.SectionRoute;
import com.miritix.ui.config.WebViewRoute;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;

public class CmsModule extends SimplePlugin
{
	@Override
	public void onCreateConfigJsonMapper(ObjectMapper jsonMapper)
	{
		super.onCreateConfigJsonMapper(jsonMapper);
		
		//register the route types we support
		jsonMapper.registerSubtypes(
				new NamedType(SectionRoute.class, SectionRoute.TYPE),
				new NamedType(CmsCategoryRoute.class, CmsCategoryRoute.ROUTE),
				new NamedType(ArticleRoute.class, ArticleRoute.ROUTE),
				new NamedType(ArticleSearchRoute.class, ArticleSearchRoute.ROUTE),
				new NamedType(WebViewRoute.class, WebViewRoute.ROUTE),
				new NamedType(WebBrowser.class, WebBrowser.ROUTE),
				new NamedType(DeepLinkRoute.class, DeepLinkRoute.ROUTE));
		
		//sidebar elements
		jsonMapper.registerSubtypes(
				Sidebar.SimpleItem.class,
				Sidebar.SimpleHeader.class);
	}
	
	
	
}
