package com.zalterel.android.model.exception;

/**
 * UploadCancelledException is thrown when the user cancels an upload.
 *
 */
public final class UploadCancelledException extends Exception {

	/** Default constructor */
	public UploadCancelledException() {
		// Extends Exception rather than ApiException, so catch blocks for ApiException do not
		// catch it.
		super("Upload was cancelled by the user.");
	}
}
