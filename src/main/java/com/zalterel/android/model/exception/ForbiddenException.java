package com.zalterel.android.model.exception;

/**
 * ForbiddenException is thrown when HTTP response status is 403.
 *
 */
public final class ForbiddenException extends ApiException {

	/** Default constructor */
	public ForbiddenException() {
		// Fixed message for HTTP 403 responses; it takes no parent exception.
		super("Connection forbidden (HTTP 403)");
	}
}
