/*
 * Runs the snackbar's finishDismiss once HideAnimationListener posts it after the hide animation.
 */
package com.ui.snackbar;

final class HideRunnable implements Runnable {

	final HideAnimationListener listener;

	HideRunnable(HideAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.snackbar.finishDismiss();
	}

}
