package com.zalterel.android.activity;

/**
 * Retries loading the news image after a failed attempt.
 */
final class ImageRetryCallback implements com.a.a.c.a_2 {
    /**
     * Task whose container, view and URL are reused for the retry.
     */
    final NewsImageLoadTask task;

    ImageRetryCallback(NewsImageLoadTask task) {
        this.task = task;
    }

    @Override
    public final void a() {
        // Starts a fresh load with the same parameters as the failed one.
        task.activity.retrieveImage(task.containerView, task.imageView, task.url);
    }
}
