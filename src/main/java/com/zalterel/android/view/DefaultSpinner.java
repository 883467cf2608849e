/*
 * Spinner that redirects any single-argument selection of position 0 to position 1.
 */
package com.zalterel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Customized Spinner that never selects the first position; a selection of 0 becomes 1.
 */
public class DefaultSpinner extends Spinner {

    public DefaultSpinner(Context context) {
        super(context);
    }

    public DefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelection(int position) {
        // Example: setSelection(0) selects 1, while setSelection(3) selects 3. Only this
        // one-argument overload is overridden, so setSelection(int, boolean) is not redirected.
        super.setSelection(position == 0 ? 1 : position);
    }
}
