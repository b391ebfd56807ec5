/* Stand-in for the Facebook SDK (a sign-in service): opening a session signs in a local user of this device. */
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();

    String getUsername();

    /**
     * This gives a String here, whereas the SDK's GraphUser gives a GraphPlace.
     */
    String getLocation();
}
