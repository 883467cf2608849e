/*
 * Invisible child of SnackbarLayout that reacts to system UI visibility changes by posting the
 * parent's layoutRunnable, when one is set.
 */
package com.ui.snackbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
final class OverlayView extends View {

	public OverlayView(Context context) {
		super(context);
		// It saves no state, never draws and takes no space, so it exists only to receive the
		// callback below.
		setSaveEnabled(false);
		setWillNotDraw(true);
		setVisibility(GONE);
	}

	@Override
    public final void onWindowSystemUiVisibilityChanged(int visible) {
		super.onWindowSystemUiVisibilityChanged(visible);
        ViewParent p = getParent();
        if (p instanceof SnackbarLayout) {
        	SnackbarLayout sl = (SnackbarLayout) p;
            if (sl.layoutRunnable != null){
            	sl.post(sl.layoutRunnable);
            }
        }
	}
}
