/*
 * Shows the outcome of an archive creation as a queued message: success text, the raw error when
 * the progress was cancelled, or otherwise the error wrapped in the failure message.
 */
package app.ui;

class ArchiveResultTask implements Runnable {

    final ArchiveCreateTask parent;
    final boolean created;

    ArchiveResultTask(ArchiveCreateTask h1, boolean z) {
        parent = h1;
        created = z;
    }

    @Override
    public void run() {
        if (created) {
            parent.owner.queueMessage(null, DictionaryScreen.operationSuccessTitle, parent.owner.getString("archive_create_success_message"));
            return;
        }
        ArchiveCreateTask archiveCreateTask = parent;
        // Cancelled runs show the progress error unwrapped, without the archive failure template.
        if (archiveCreateTask.progress.isCancelled()) {
            parent.owner.queueMessage(null, DictionaryScreen.operationFailureTitle, parent.progress.getErrorMessage());
        } else {
            ArchiveCreateTask archiveCreateTask2 = parent;
            DictionaryScreen dictScreen = archiveCreateTask2.owner;
            dictScreen.queueMessage(null, DictionaryScreen.operationFailureTitle, dictScreen.getFormattedString("archive_create_failure_message", -1, archiveCreateTask2.progress.getErrorMessage()));
        }
    }
}
