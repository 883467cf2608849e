package com.ui.snackbar;

/**
 * Posted by OverlayView after the system bars change; refreshes the snackbar's margins.
 */
final class LayoutRunnable implements Runnable {

	final SnackbarLayout snackbar;

	LayoutRunnable(SnackbarLayout snackbarLayout) {
		snackbar = snackbarLayout;
	}

	@Override
	public final void run() {
		// refreshLayout returns early once the bar is dismissing or before it has margin layout
		// params.
		snackbar.refreshLayout();
	}

}
