/*
 * A navigable destination. NavigationController asks isMatch for a path, calls route on arrival,
 * and creates or reuses a fragment tagged by getReuseKey. On leaving it calls beforeLeave and
 * saveState. getRoute keys saved state and back navigation.
 */
package com.miritix.ui.nav;

import android.os.Bundle;

import com.miritix.app.Fragment;

public interface Route {

	public abstract String getReuseKey();

	public abstract boolean isReusable();
    public void onReuseView(Fragment v,Bundle state);

	public abstract boolean beforeLeave(NavigationController controller, Fragment currFrag, Route newRoute, boolean back);
	public abstract void saveState(Bundle out, Fragment view);

    public abstract boolean isMatch(NavigationController controller,String route, Bundle args) throws Exception;
    
    /**
     * False makes the next forward navigation replace this entry on the stack.
     */
    public abstract boolean getAddToBackStack();
    
    public abstract String getRoute();

    /**
     * Callback to create a view for this route.
     * @param state
     * @return the view for this route
     */
    public Fragment createView(Bundle state);

    public boolean route(NavigationController controller, String route, Bundle args) throws Exception;

}
