package com.zalterel.android.model.exception;

/**
 * NetworkException is thrown when no network is available or IO errors occur.
 *
 */
public final class NetworkException extends ApiException {

	/**
	 * Creates a NetworkException instance with a parent exception
	 *
	 * @param exception
	 *          The parent exception
	 */
	public NetworkException(final Exception exception) {
		// Wraps the IO failure; only its message and stack trace are kept.
		super(exception);
	}
}
