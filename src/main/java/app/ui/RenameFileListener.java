/*
 * Receives the single chosen file and sets the confirmed flag from isValidFile. It then either
 * runs RenameAction at once or shows the modify-required approval first, whose callback may set
 * the flag before the action runs.
 */
package app.ui;

import java.io.File;

/** Receives the file chosen for renaming. */
class RenameFileListener extends DictionaryScreen.SingleFileCallback {

    final RenameMenuAction menu;
    /**
     * Starts true. RenameAction prompts for a name only while this flag is true.
     */
    private boolean confirmed;

    /** Constructor. */
    RenameFileListener(RenameMenuAction menu) {
        this.menu = menu;
        this.confirmed = true;
    }

    static boolean isConfirmed(RenameFileListener listener) {
        return listener.confirmed;
    }

    static void setConfirmed(RenameFileListener listener, boolean value) {
        listener.confirmed = value;
    }

    public void onFileChosen(File value) {
        // A cancelled choice ends the flow with no dialog.
        if (value == null) {
            return;
        }
        confirmed = DictionaryScreen.isValidFile(menu.screen, value);
        RenameAction action = new RenameAction(this, value);
        if (confirmed) {
            action.perform();
            return;
        }
        menu.screen.enqueueApproval(new RenameModifyCallback(this, action), menu.screen.getString("option_modify_required_title"), menu.screen.getString("option_modify_required_message"));
    }

}
