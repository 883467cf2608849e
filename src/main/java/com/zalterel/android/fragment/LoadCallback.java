/*
 * Receives the outcome of a background load: cancellation, an error, or a result.
 */
package com.zalterel.android.fragment;

interface LoadCallback<T> {
    void onCancelled();
    void onError(Exception e);
    void onResult(T result);
}
