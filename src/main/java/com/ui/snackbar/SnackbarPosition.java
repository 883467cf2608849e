package com.ui.snackbar;

/**
 * A position value informs the system where on the screen to show the {@link Snackbar}
 */
public enum SnackbarPosition {

    /**
     * Show the Snackbar on the top.
     */
	 TOP(48),

    /**
     * Show the Snackbar on the bottom.
     */
	 BOTTOM(80);

	/**
	 * Raw gravity values matching Gravity.TOP (48) and Gravity.BOTTOM (80).
	 */
	int gravity;

	private SnackbarPosition(int gravity1) {
		gravity = gravity1;
	}
}
