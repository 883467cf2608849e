/*
 * Receives the outcome of a background load: cancelled, failed, or a result.
 */
package com.zalterel.android.fragment;

interface ResultCallback<T> {
    void onCancelled();

    void onError(Exception exception);

    void onSuccess(T result);
}
