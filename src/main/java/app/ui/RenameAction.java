/*
 * Acts only while the listener's confirmed flag is set. It opens a text prompt filled in with the
 * file's current name and passes the answer to RenameCallback, which keeps that old name for the
 * comparison and the messages.
 */
package app.ui;

import tasks.VoidTask;

import java.io.File;

/** Prompts for the new name of the chosen file. */
class RenameAction extends VoidTask {

    final RenameFileListener listener;
    final File file;

    /** Constructor. */
    RenameAction(RenameFileListener listener, File file) {
        super();
        this.listener = listener;
        this.file = file;
    }

    public void execute() {
        if (RenameFileListener.isConfirmed(listener)) {
            final String oldName = file.getName();
            listener.menu.screen.enqueueDialog(new RenameCallback(this, oldName), DictionaryScreen.optionRenameFile, listener.menu.screen.getString("option_rename_object_prompt_message"), oldName);
        }
    }

}
