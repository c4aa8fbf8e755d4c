/*
 * Reports how an archive extraction ended by queuing a message on the screen. ArchiveExtractTask
 * posts it through runOnUi. Success shows the success text, and failure shows the progress
 * object's error text, either as it is or wrapped in the extraction-failure message.
 */
package app.ui;

class ArchiveExtractDoneTask implements Runnable {

    final ArchiveExtractTask task;

    final boolean success;

    ArchiveExtractDoneTask(ArchiveExtractTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            task.screen.queueMessage(null, DictionaryScreen.operationSuccessTitle,
                    task.screen.getString("archive_extract_success_message"));
        } else {
            // A cancelled progress already carries its own error text, so that text becomes the
            // whole message instead of being formatted into archive_extract_failure_message.
            if (task.progress.isCancelled()) {
                task.screen.queueMessage(null, DictionaryScreen.operationFailureTitle,
                        task.progress.getErrorMessage());
            } else {
                task.screen.queueMessage(null, DictionaryScreen.operationFailureTitle,
                        task.screen.getFormattedString("archive_extract_failure_message", -1,
                                task.progress.getErrorMessage()));
            }
        }
    }
}
