package com.ui.snackbar.enums;

import android.view.Gravity;

public enum LineMode {

	/**
     * Show the snackbar on a single line.
     */
    SINGLE_LINE(Gravity.TOP, 1),

    /**
     * Show the snackbar on multiple lines.
     */
    MULTI_LINE(Gravity.BOTTOM, 2);

    /**
     * anchorGravity is Gravity.TOP for both modes; only gravity and lineCount differ.
     */
    public int anchorGravity;
    public int gravity;
    public int lineCount;

    private LineMode(int gravity, int lineCount) {
    	anchorGravity = Gravity.TOP;
        this.gravity = gravity;
        this.lineCount = lineCount;
    }

}
