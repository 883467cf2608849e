package com.zalterel.android.model.exception;

/**
 * ApiException is thrown when a communication error occurs.
 *
 */
public class ApiException extends Exception {

    /** The exception message */
	private String message;

	/**
	 * Creates an ApiException instance with a message from a parent exception
	 *
	 * @param exception
	 *          The parent exception
	 */
	public ApiException(final Exception exception) {
		// Only the stack trace and the message are carried over. No cause is chained, so
		// getCause() stays null.
		setStackTrace(exception.getStackTrace());
		message = exception.getMessage();
	}

	/**
	 * Creates an exception with a custom message
	 *
	 * @param message
	 *          The exception message
	 */
	public ApiException(final String message) {
		this.message = message;
	}

	/**
	 * Overridden because the superclass constructor is never given the message.
	 */
	@Override
	public String getMessage() {
		return message;
	}
}
