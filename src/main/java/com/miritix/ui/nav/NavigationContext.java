package com.miritix.ui.nav;

/**
 * Receives the request to leave the screen once the controller's stack can no longer go back.
 */
public interface NavigationContext {
	
	/**
	 * A request from the {@link NavigationController} to navigate the user back to a previous location.
	 * 
	 * This will be called when the back stack has no more items in it. However, you can manually notify the
	 * {@link NavigationController} that you wish to navigate back.
	 * 
	 * @param navigationController
	 */
    public abstract void navigateBack(NavigationController navigationController);

}
