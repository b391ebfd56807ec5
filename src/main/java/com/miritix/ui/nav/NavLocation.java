/*
 * One entry of the navigation stack: the matched route, the requested path and its arguments,
 * printed as its path.
 */
package com.miritix.ui.nav;

import android.os.Bundle;

public class NavLocation {
	public final String path;
	public final Bundle args;
	public final Route route;

	public NavLocation(Route route, String path, Bundle args) {
		this.route = route;
		this.path = path;
		this.args = args;
	}

	@Override
	public String toString() {
		return path;
	}

}
