/*
 * Route that always opens WebViewFragment and fills in its configured url when the navigation
 * arguments carry none.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import app.StringUtils;

import com.miritix.ui.nav.NavigationController;

public class WebViewRoute extends BaseRoute {

	private String	url;
	public static final String ROUTE = "webview"; 

	@Override
	public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
		WebViewFragment.Builder b = new WebViewFragment.Builder(args);
		// A url already in the incoming args wins; a null or empty one falls back to this.url.
		if(StringUtils.isEmpty(b.url())){
			b.url(this.url);
		}
		return super.route(controller, route,b.bundle());
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public Class<?> getFragmentClass() {
		return WebViewFragment.class;
	}
	
}
