package com.ui.snackbar;

/**
 * durationMs is in milliseconds; LENGTH_INDEFINITE uses -1, so any timeout must check for it
 * first.
 */
public enum SnackbarDuration {

	/**
     * Show the Snackbar for a short period of time.
     */
	 LENGTH_SHORT(2000L),

    /**
     * Show the Snackbar for a long period of time.
     */
	 LENGTH_LONG(3500L),

    /**
     * Show the Snackbar indefinitely.
     */
	 LENGTH_INDEFINITE(-1L);

	long durationMs;

	private SnackbarDuration(long duration) {
		durationMs = duration;
	}
}
