/*
 * Receives the running shake count each time a shake is detected.
 */
package com.zalterel.android.util;

public interface ShakeListener {
    public void onShake(int shakeCount);
}
