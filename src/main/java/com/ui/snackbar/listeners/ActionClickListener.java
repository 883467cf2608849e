package com.ui.snackbar.listeners;

/**
 * Called when the action of a snackbar is tapped; a snackbar runs it at most once.
 */
public interface ActionClickListener {

    /**
     * Called on the UI thread, before the bar starts sliding out.
     */
    void onActionClicked();
}
