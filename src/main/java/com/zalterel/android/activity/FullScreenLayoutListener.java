package com.zalterel.android.activity;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Listener waiting for the full screen layout to complete to start image load.
 */
final class FullScreenLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final DetailFullScreenImageActivity activity;
    final ImageView imageView;

    FullScreenLayoutListener(DetailFullScreenImageActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed first so the image is loaded only once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // The older name is the only one before API 16; both remove the same listener.
            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // By now the view has its measured size, so the image can be loaded to fit it.
        DetailFullScreenImageActivity.loadImage(activity, imageView, activity.imageUrl);
    }
}
