package com.zalterel.android.model.exception;

/**
 * UnauthorizedException is thrown when insufficient privileges occurs.
 *
 */
public final class UnauthorizedException extends ApiException {

	/** Default constructor */
	public UnauthorizedException() {
		// Fixed message for HTTP 401 responses; it takes no parent exception.
		super("Access token not provided or invalid (HTTP 401)");
	}
}
