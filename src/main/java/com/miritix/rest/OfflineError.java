/*
 * Checked exception that RestService.tryGet passes to a callback's onError when the service is
 * offline and no cached value answers.
 */
package com.miritix.rest;

public class OfflineError extends Exception {

    private static final long serialVersionUID = -4241980105245592891L;

    public OfflineError() {
        super();
    }

    public OfflineError(String message, Throwable cause) {
        super(message, cause);
    }

    public OfflineError(String detailMessage) {
        super(detailMessage);
    }

    public OfflineError(Throwable throwable) {
        super(throwable);
    }

}
