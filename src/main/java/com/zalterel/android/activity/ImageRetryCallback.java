/*
 * Snackbar action handler that retries by calling DetailNewsActivity.loadImage again with the
 * failed task's activity, container, image view and URL.
 */
package com.zalterel.android.activity;

import com.ui.snackbar.listeners.ActionClickListener;

/**
 * Retries loading the news image after a failed attempt.
 */
final class ImageRetryCallback implements ActionClickListener {
    final NewsImageLoadTask task;

    ImageRetryCallback(NewsImageLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onActionClicked() {
        DetailNewsActivity.loadImage(task.activity, task.containerView, task.imageView, task.url);
    }
}
