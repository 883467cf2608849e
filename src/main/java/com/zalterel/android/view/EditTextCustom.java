package com.zalterel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextCustom extends EditText {

    public EditTextCustom(Context context) {
        super(context);
    }

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Menu is always consumed here, and Back while a focus listener is set, so the IME and
     * activity don't receive them.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean success;

        switch (keyCode) {

            // When a user clicks on the hardware back or menu buttons, we clear the focus of the editText - but only if we have a focus listener set.
            // Without a listener, back goes on as usual.
            case KeyEvent.KEYCODE_BACK:
                if (this.getOnFocusChangeListener() != null) {
                    this.clearFocus();
                    success = true;
                } else {
                    success = super.onKeyPreIme(keyCode, event);
                }
                break;

            // Same case for the menu button
            case KeyEvent.KEYCODE_MENU:
                if (this.getOnFocusChangeListener() != null) {
                    this.clearFocus();
                }
                success = true;
                break;
            default:
                success = super.onKeyPreIme(keyCode, event);
        }
        return success;
    }
}
