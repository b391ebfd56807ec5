/*
 * Lets a hook cancel a navigation, before route matching, by returning true.
 */
package com.miritix.ui.nav;

import android.os.Bundle;

public interface RouteInterceptor {
   public boolean intercept(NavigationController navigationController,String route, Bundle args);
}
