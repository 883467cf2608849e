package com.zalterel.android.activity;

import com.zalterel.android.util.ShakeListener;

/**
 * Shake handler that shows the developer info after at least three shakes while the left drawer is open.
 */
final class DeveloperInfoShakeListener implements ShakeListener {

    final MainActivity activity;
    DeveloperInfoShakeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShake(final int numShakes) {
        // Only acts when the drawer check passes, so shaking elsewhere has no effect.
        if (numShakes >= 3 && activity.drawerLayout.isDrawerOpen(activity.leftDrawer)) {
            // The count is not reset while the drawer is closed, so earlier shakes still count
            // once it opens.
            activity.showDeveloperInfo();
            // Resetting means another three shakes are needed before the next check.
            activity.shakeDetector.shakeCount = 0; // Reset counter to restart the process of detecting intentional shaking
        }
    }
}
