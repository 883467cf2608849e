package com.zalterel.android.activity;

import android.view.ViewTreeObserver;

final class ImageParallaxListener implements ViewTreeObserver.OnScrollChangedListener {
    final NewsImageLoadTask task;

    ImageParallaxListener(NewsImageLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onScrollChanged() {
        // Moving the image by half the scroll offset gives a "parallax" effect.
        int scrollImageBy = (int) (task.activity.scrollView.getScrollY() * 0.5f);
        // Overscroll can give a negative value, which is clamped so the image never moves up.
        task.containerView.setTranslationY(scrollImageBy < 0 ? 0 : scrollImageBy);
    }
}
