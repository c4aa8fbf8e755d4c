/*
 * Deletes each selected entry recursively and counts those no longer on disk. It then posts
 * DeleteDoneMessage with that count to the UI thread and clears the loading state.
 */
package app.ui;

import app.files2.FileUtils;

import java.io.File;

/** Deletes the selected files in the background and reports how many are gone. */
class DeleteFilesTask implements Runnable {

    final DeleteConfirmCallback confirm;
    final long timestamp;

    /** Constructor. */
    DeleteFilesTask(DeleteConfirmCallback confirm, long timestamp) {
        this.confirm = confirm;
        this.timestamp = timestamp;
    }

    public void run() {
        final File[] files = confirm.selection.files;
        int deletedCount = 0;
        for (final File file : files) {
            FileUtils.deleteRecursively(file);
            // Success is judged by whether the path exists after the call, so a path that was
            // already gone also counts as deleted.
            if (!file.exists()) {
                deletedCount++;
            }
        }
        DeleteDoneMessage done = new DeleteDoneMessage
                (this, deletedCount);
        confirm.selection.listener.menu.screen.runOnUi(done);
        confirm.selection.listener.menu.screen.host.setLoading(false);
    }

}
