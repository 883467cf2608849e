package com.zalterel.android.activity;

/**
 * An action of the menu drawer, run once the drawer has closed.
 */
interface MainActivityAction {
    /**
     * Called on the main thread once the drawer has closed.
     */
    void run();
}
