/*
 * Route bound to one fixed fragment class, optionally with a title parsed as an Expression so it
 * may contain "#{...}" placeholders.
 */
package com.miritix.ui.config;

import com.miritix.app.Fragment;

public class StaticRoute extends BaseRoute {

	
	public StaticRoute(String route, Class<? extends Fragment> clazz) {
		setFragmentClass(clazz);
		setRoute(route);
	}

	public StaticRoute(String route, Class<? extends Fragment> clazz, String title) {
		setFragmentClass(clazz);
		setRoute(route);
		setTitle(new Expression(title));
	}
}
