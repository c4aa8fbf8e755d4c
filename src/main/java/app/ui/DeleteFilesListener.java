/*
 * First stage of the delete flow after the chooser returns. It checks each chosen file with
 * isValidFile, then either runs the confirmation action at once or asks for modify approval first,
 * whose callback may set the flag before running the action.
 */
package app.ui;

import java.io.File;

/** Receives the files chosen for deletion. */
class DeleteFilesListener implements Listeners.FilesCallback {

    final DeleteMenuAction menu;
    /**
     * Starts true and is cleared by the first invalid file; DeleteSelectionAction reads it to
     * decide whether to ask for confirmation.
     */
    private boolean confirmed;

    /** Constructor. */
    DeleteFilesListener(DeleteMenuAction menu) {
        this.menu = menu;
        this.confirmed = true;
    }

    static boolean isConfirmed(DeleteFilesListener listener) {
        return listener.confirmed;
    }

    static void setConfirmed(DeleteFilesListener listener, boolean value) {
        listener.confirmed = value;
    }

    public void onFilesSelected(File[] values) {
        // A cancelled or empty choice ends the flow with no dialog.
        if (values == null || values.length == 0) {
            return;
        }
        int i = 0;
        while (i < values.length) {
            if (!DictionaryScreen.isValidFile(menu.screen, values[i])) {
                confirmed = false;
                break;
            }
            i += 1;
        }
        DeleteSelectionAction action = new DeleteSelectionAction(this, values);
        if (confirmed) {
            action.perform();
            return;
        }
        menu.screen.enqueueApproval(new DeleteModifyCallback(this, action), menu.screen.getString("option_modify_required_title"), menu.screen.getString("option_modify_required_message"));
    }

}
