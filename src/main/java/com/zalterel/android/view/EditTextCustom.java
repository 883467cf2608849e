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
     * Back and Menu are always consumed here, so the IME and activity never receive them; the
     * return value depends only on keyCode.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean success;

        switch (keyCode) {

            // When a user clicks on the hardware back or menu buttons, we clear the focus of the editText - but only if we have a focus listener set.
            // The key is consumed either way.
            case KeyEvent.KEYCODE_BACK:
                // Focus is cleared only when a focus listener is set; otherwise the key is
                // swallowed and nothing happens.
                if (this.getOnFocusChangeListener() != null) {
                    this.clearFocus();
                }
                success = true;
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
