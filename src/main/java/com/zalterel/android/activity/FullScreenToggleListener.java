package com.zalterel.android.activity;

import android.view.View;

/**
 * Shows or hides the toolbar when the full screen image is tapped.
 */
final class FullScreenToggleListener implements View.OnClickListener {
    final FullScreenImageLoadTask task;
    FullScreenToggleListener(FullScreenImageLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(final View v) {
        // firstLoad doubles as the toolbar visibility flag: true shows it, false hides it.
        task.activity.firstLoad = ! task.activity.firstLoad;
        if (task.activity.firstLoad) {
            task.activity.toolbar.animate().translationY(0).alpha(1);
        } else {
            // Slides the toolbar up by its own height while fading it out.
            task.activity.toolbar.animate().translationY(- task.activity.toolbar.getHeight()).alpha(0);
        }
    }
}
