/*
 * Integer state constants passed to FeedbackFragment.showState: INPUT is 1 and SENT is 2.
 */
package com.zalterel.android.fragment;

final class FeedbackState {
    public static final int INPUT = 1;
    public static final int SENT = 2;
    private static final int[] VALUES = new int[] { INPUT, SENT };

    protected FeedbackState() {
    }
}
