/*
 * A checked exception for the offline condition; each of its four constructors passes its
 * arguments straight to Exception.
 */
package com.miritix.errors;

public class OfflineError extends Exception {
	private static final long serialVersionUID = -4241980105245592891L;

	public OfflineError() {
		super();
	}

	public OfflineError(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public OfflineError(String detailMessage) {
		super(detailMessage);
	}

	public OfflineError(Throwable throwable) {
		super(throwable);
	}
}
