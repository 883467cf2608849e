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
        // toolbarShown: true shows the toolbar, false hides it.
        task.activity.toolbarShown = ! task.activity.toolbarShown;
        if (task.activity.toolbarShown) {
            task.activity.toolbar.animate().translationY(0).alpha(1);
        } else {
            // Slides the toolbar up by its own height while fading it out.
            task.activity.toolbar.animate().translationY(- task.activity.toolbar.getHeight()).alpha(0);
        }
    }
}
