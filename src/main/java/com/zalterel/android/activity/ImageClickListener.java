/*
 * Click handler for the news image. It starts the full screen image activity and passes the load
 * task's URL in the imageUrl extra.
 */
package com.zalterel.android.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the clicked image in the full screen image activity.
 */
final class ImageClickListener implements View.OnClickListener {
    /**
     * The load task supplies both the activity to start from and the image URL.
     */
    final NewsImageLoadTask task;

    ImageClickListener (NewsImageLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(final View v) {
        final Intent intent = new Intent(task.activity, DetailFullScreenImageActivity.class);
        intent.putExtra("imageUrl", task.url);
        task.activity.startActivity(intent);
    }
}
