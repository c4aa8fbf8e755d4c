/*
 * Builds the delete confirmation dialog only while the listener's confirmed flag is set. For
 * exactly one file the message is chosen by whether it is a folder and names it; for more files
 * the message carries the count. Accepting the dialog leads to DeleteConfirmCallback.
 */
package app.ui;

import tasks.VoidTask;

import java.io.File;

/** Asks the user to confirm the deletion of the chosen files. */
class DeleteSelectionAction extends VoidTask {

    final DeleteFilesListener listener;
    final File[] files;

    /** Constructor. */
    DeleteSelectionAction(DeleteFilesListener listener, File[] files) {
        super();
        this.listener = listener;
        this.files = files;
    }

    public void execute() {
        if (DeleteFilesListener.isConfirmed(listener)) {
            // These values are computed before anything is deleted, so the done message can pick
            // its text without checking the files again after deletion, when a removed folder
            // would no longer report as a directory.
            boolean single = files.length == 1;
            boolean singleDirectory = single && files[0].isDirectory();
            String singleName = single ? files[0].getName() : null;
            DeleteConfirmCallback action = new DeleteConfirmCallback(this, single, singleDirectory, singleName);
            String message = single ? (files[0].isDirectory() ?
                    listener.menu.screen.getFormattedString("option_delete_folder_confirm_message", -1, files[0].getName()) :
                    listener.menu.screen.getFormattedString("option_delete_file_confirm_message", -1, files[0].getName())) :
                    listener.menu.screen.getFormattedString("option_delete_objects_confirm_message", -1,files.length);
            listener.menu.screen.enqueueApproval(action, DictionaryScreen.optionDeleteFile, message);
        }
    }

}
