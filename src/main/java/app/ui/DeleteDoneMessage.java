/*
 * Runs on the UI thread after DeleteFilesTask finishes and reports the outcome as a message queued
 * under the delete option. It first passes the task's timestamp to setDictId. It then picks one of
 * five message keys: for a single selection, folder or file crossed with deleted or failed; for
 * several items, a count message.
 */
package app.ui;

class DeleteDoneMessage implements Runnable {

    final DeleteFilesTask task;
    final int deletedCount;

    /** Constructor. */
    DeleteDoneMessage(DeleteFilesTask task, int deletedCount) {
        this.task = task;
        this.deletedCount = deletedCount;
    }

    public void run() {
        task.confirm.selection.listener.menu.screen.setDictId
                (task.confirm.selection.listener.menu.screen,
                        task.timestamp);
        final boolean isSingle = task.confirm.single;
        // For a single selection the count is 0 or 1, so 1 means the only entry is gone; for
        // example, a folder still on disk after the recursive delete gives 0 and the folder_failed
        // message.
        final boolean isDeleted = deletedCount == 1;
        if (isSingle) {
            if (task.confirm.singleDirectory) {
                if (isDeleted) {
                    task.confirm.selection.listener.menu.screen.queueMessage
                            (null, DictionaryScreen.optionDeleteFile,
                                    task.confirm.selection.listener.menu.screen.getFormattedString
                                            ("option_delete_folder_deleted", -1, task.confirm.singleName));
                } else {
                    task.confirm.selection.listener.menu.screen.queueMessage
                            (null, DictionaryScreen.optionDeleteFile,
                                    task.confirm.selection.listener.menu.screen.getFormattedString
                                            ("option_delete_folder_failed", -1, task.confirm.singleName));
                }
            }
            else {
                if (isDeleted) {
                    task.confirm.selection.listener.menu.screen.queueMessage
                            (null, DictionaryScreen.optionDeleteFile,
                                    task.confirm.selection.listener.menu.screen.getFormattedString
                                            ("option_delete_file_deleted", -1, task.confirm.singleName));
                } else {
                    task.confirm.selection.listener.menu.screen.queueMessage
                            (null, DictionaryScreen.optionDeleteFile,
                                    task.confirm.selection.listener.menu.screen.getFormattedString
                                            ("option_delete_file_failed", -1, task.confirm.singleName));
                }
            }
            return;
        }
        // With several items the count is reported whatever it is, so deleting 3 of 5 files still
        // uses the deleted message with 3 and shows no failure text.
        task.confirm.selection.listener.menu.screen.queueMessage
                (null, DictionaryScreen.optionDeleteFile,
                        task.confirm.selection.listener.menu.screen.getFormattedString
                                ("option_delete_objects_deleted", -1, deletedCount));
    }

}
