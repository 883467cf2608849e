/*
 * TextView that clears its text and then sets the same text again on each touch-down, before
 * normal touch dispatch.
 */
package com.zalterel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView that resets its own text on every touch-down before the touch event is dispatched.
 */
public class FixedTextView extends TextView {

    public FixedTextView(Context context) {
        super(context);
    }

    public FixedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only the first touch-down of a gesture triggers this; move, up and secondary-pointer
        // events pass straight through.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            CharSequence text = this.getText();
            // Sets the text to null and then back to the same value, which makes TextView reapply
            // its text; touch handling then goes on as usual through super.
            this.setText(null);
            this.setText(text);
        }

        return super.dispatchTouchEvent(event);
    }
}
