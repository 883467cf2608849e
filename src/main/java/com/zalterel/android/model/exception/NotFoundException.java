package com.zalterel.android.model.exception;

/**
 * NotFoundException is thrown when HTTP response status is 404.
 *
 */
public final class NotFoundException extends ApiException {
	/** Default constructor */
	public NotFoundException() {
		// Fixed message for HTTP 404 responses; it takes no parent exception.
		super("Resource not found (HTTP 404)");
	}
}
