package com.miritix.ui.nav;

/**
 * Implemented by a Route to veto back-navigation while it is on top of the stack; consulted only
 * when the stack holds more than one entry.
 */
public interface NavigateBackInterceptor {

	/**
	 * Allows a controller of the back stack to interrupt the back-navigation.
	 * 
	 *
	 * @return true to stop the back navigation, false otherwise
	 */
	public boolean interceptBack();
}
