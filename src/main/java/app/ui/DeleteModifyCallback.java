/*
 * Handles the answer to the modify-required dialog. Accepting sets the listener's confirmed flag
 * back to true, and the action runs either way, so after a refusal DeleteSelectionAction finds the
 * flag false and shows nothing.
 */
package app.ui;

import tasks.VoidTask;

/** Runs the delete action after the modify-required dialog. */
class DeleteModifyCallback implements Listeners.BooleanCallback {

    final DeleteFilesListener listener;
    final VoidTask action;

    /** Constructor. */
    DeleteModifyCallback(DeleteFilesListener listener, VoidTask action) {
        this.listener = listener;
        this.action = action;
    }

    public void onToggle(boolean value) {
        if (value) {
            DeleteFilesListener.setConfirmed(listener, true);
        }
        action.perform();
    }

}
