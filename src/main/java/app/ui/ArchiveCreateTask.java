/*
 * Zips a source file or folder into a sibling archive named with a .zip suffix, reporting to the
 * progress task. It then hands the outcome to ArchiveResultTask through runOnUi and clears the
 * host's loading state.
 */
package app.ui;

import app.files.ProgressTask;
import archive.ArchiveFormats;
import com.cyrezo.fora.core.MessageException;
import app.files2.FileUtils;

import java.io.File;

class ArchiveCreateTask implements Runnable {

    final DictionaryScreen owner;
    final File source;
    final ProgressTask progress;

    ArchiveCreateTask(DictionaryScreen screen, File source, ProgressTask progress) {
        owner = screen;
        this.source = source;
        this.progress = progress;
    }

    @Override
    public void run() {
        boolean created;
        File target = FileUtils.appendSuffix(source, ".zip");
        progress.setTotalFromFile(source);
        progress.onStart();
        progress.onMessage(owner.getFormattedString("archive_create_creating", -1, target.getName()));
        // An existing target is not overwritten; the task fails with a message instead.
        if (target.exists()) {
            progress.fail(new MessageException(owner.getString("archive_target_already_exists")));
            created = false;
        } else {
            created = ArchiveFormats.ZIP.compressEntries(null, source, target, progress);
            // A failed compression removes whatever partial archive was written.
            if (!created) {
                FileUtils.deleteRecursively(target);
            }
            progress.onChanged(created);
        }
        owner.runOnUi(new ArchiveResultTask(this, created));
        owner.host.setLoading(false);
    }
}
