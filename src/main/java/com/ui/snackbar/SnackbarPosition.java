package com.ui.snackbar;

import android.view.Gravity;

/**
 * A position value informs the system where on the screen to show the {@link Snackbar}
 */
public enum SnackbarPosition {

    /**
     * Show the Snackbar on the top.
     */
	 TOP(Gravity.TOP),

    /**
     * Show the Snackbar on the bottom.
     */
	 BOTTOM(Gravity.BOTTOM);

	int gravity;

	private SnackbarPosition(int gravity) {
		this.gravity = gravity;
	}
}
