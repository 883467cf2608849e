/*
 * Bridges the end of a snackbar's hide animation to its dismissal: when the animation ends it
 * posts a HideRunnable, which later calls finishDismiss on the same snackbar.
 */
package com.ui.snackbar;

import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener {

	final SnackbarLayout snackbar;

	HideAnimationListener(SnackbarLayout snackbarLayout) {
		snackbar = snackbarLayout;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// no-op
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		snackbar.post(new HideRunnable(this));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		//no-op
	}

}
