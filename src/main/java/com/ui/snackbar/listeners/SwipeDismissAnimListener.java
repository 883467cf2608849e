/*
 * Ends a swipe-away: when the dismiss animation started by SwipeDismissTouchListener finishes, it
 * calls that listener's callbacks.onDismissed with the swiped view.
 */
package com.ui.snackbar.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SwipeDismissAnimListener extends AnimatorListenerAdapter {

	final SwipeDismissTouchListener swipeHelper;

	SwipeDismissAnimListener(SwipeDismissTouchListener swipeHelper) {
		super();
		this.swipeHelper = swipeHelper;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		swipeHelper.callbacks.onDismissed(swipeHelper.view);
	}

}
