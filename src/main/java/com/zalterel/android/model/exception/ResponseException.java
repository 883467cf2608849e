package com.zalterel.android.model.exception;

/**
 * ResponseException is thrown when response is purely invalid.
 *
 */
public final class ResponseException extends ApiException {

    /**
     * Creates a ResponseException instance with a parent exception
     *
     * @param exception
     *          The parent exception
     */
	public ResponseException(final Exception exception) {
		// Wraps the parent failure; only its message and stack trace are kept.
		super(exception);
	}
}
