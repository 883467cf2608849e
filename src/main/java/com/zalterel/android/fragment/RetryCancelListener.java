/*
 * Callback for RetryCancelDialogFragment's buttons: onRetry for the positive button and onCancel
 * for the negative one.
 */
package com.zalterel.android.fragment;

public interface RetryCancelListener {

    void onRetry();

    void onCancel();
}
