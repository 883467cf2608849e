package com.zalterel.android.activity;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Once the left drawer's layout has been laid out, the drawer layout is laid out again to its
 * size. It runs once: onStart adds a new listener each time.
 */
final class MainActivityLayoutListener implements View.OnLayoutChangeListener {

    final MainActivity activity;
    final RelativeLayout layout;

    MainActivityLayoutListener(MainActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removed first, so the relayout it triggers does not call this listener again.
        layout.removeOnLayoutChangeListener(this);
        // Measures the drawer layout again now that the drawer content has its size.
        activity.drawerLayout.requestLayout();
    }
}
