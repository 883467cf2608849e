/*
 * The three assignment states; each has its own list tab, fetch URL and cache key.
 */
package com.zalterel.android.fragment;

public enum SubmissionState {
    NOT_SUBMITTED,
    SUBMITTED,
    EVALUATED
}
