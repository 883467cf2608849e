/*
 * One-shot layout listener. On the first layout pass it unregisters itself. If the URL is a valid
 * web address and images may be loaded, it sizes the image view from the container and hands off
 * to DetailNewsActivity.loadImage. Otherwise the whole image container is hidden.
 */
package com.zalterel.android.activity;

import android.os.Build;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Listener waiting for the news detail layout to complete to start image load.
 */
final class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final DetailNewsActivity activity;
    final ImageView imageView;
    final String url;
    final View containerView;

    ImageLayoutListener(DetailNewsActivity activity, ImageView imageView, String url, View containerView) {
        this.activity = activity;
        this.imageView = imageView;
        this.url = url;
        this.containerView = containerView;
    }

    @Override
    public final void onGlobalLayout() {
        // Removing itself first makes this run only once. The removal method was renamed in Jelly
        // Bean, hence the version split.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (url != null && ! url.isEmpty() && Patterns.WEB_URL.matcher(url).matches() && DetailNewsActivity.canLoadImages()) {
            // The container's width is only known after layout, which is why this waits for it.
            // For example, a 1080 px wide container gives a 540 px tall image.
            imageView.setMinimumHeight(containerView.getWidth() / 2);
            imageView.setMaxHeight(containerView.getWidth() / 2);
            imageView.requestLayout();
            DetailNewsActivity.loadImage(activity, containerView, imageView, url);
        } else {
            containerView.setVisibility(View.GONE);
        }
    }
}
