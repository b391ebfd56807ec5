/* Stand-in for the Facebook SDK (a sign-in service): opening a session signs in a local user of this device. */
package com.facebook;

public class FacebookRequestError {
    private final Exception exception;

    FacebookRequestError(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
