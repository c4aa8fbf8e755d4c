/*
 * Handles the answer to the modify-required dialog in the rename flow. Accepting sets the
 * confirmed flag, and the action runs either way, so after a refusal RenameAction finds the flag
 * false and shows no prompt.
 */
package app.ui;

import tasks.VoidTask;

/** Runs the rename action after the modify-required dialog. */
class RenameModifyCallback implements Listeners.BooleanCallback {

    final RenameFileListener listener;
    final VoidTask action;

    /** Constructor. */
    RenameModifyCallback(RenameFileListener listener, VoidTask action) {
        this.listener = listener;
        this.action = action;
    }

    public void onToggle(boolean value) {
        if (value) {
            RenameFileListener.setConfirmed(listener, true);
        }
        action.perform();
    }

}
