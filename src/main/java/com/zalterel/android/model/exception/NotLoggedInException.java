package com.zalterel.android.model.exception;

/**
 * NotLoggedInException is thrown when a user is not currently logged in.
 *
 */
public final class NotLoggedInException extends ApiException {

	/** Default constructor */
	public NotLoggedInException() {
		// Fixed message; this is not tied to any HTTP status code.
		super("The user needs to log in");
	}
}
