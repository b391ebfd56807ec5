/* Stand-in for the Facebook SDK (a sign-in service): opening a session signs in a local user of this device. */
package com.facebook;

public enum SessionState {
    /**
     * The SDK has further states, such as OPENING and CLOSED_LOGIN_FAILED.
     */
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
