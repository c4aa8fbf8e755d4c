/*
 * Extracts a compressed file into the same directory as the source file and reports progress
 * through the given ProgressTask. When done, it posts an ArchiveExtractDoneTask through runOnUi
 * and then clears the host's loading flag. The archive format comes from the file name alone, so
 * the caller's fileName decides what happens.
 */
package app.ui;

import app.files.ProgressTask;
import archive.ArchiveFormat;
import archive.ArchiveFormats;
import com.cyrezo.fora.core.MessageException;

import java.io.File;

class ArchiveExtractTask implements Runnable {

    final DictionaryScreen screen;

    final String fileName;

    final ProgressTask progress;

    final File sourceFile;

    ArchiveExtractTask(DictionaryScreen screen, String fileName, ProgressTask progress, File sourceFile) {
        this.screen = screen;
        this.fileName = fileName;
        this.progress = progress;
        this.sourceFile = sourceFile;
    }

    @Override
    public void run() {
        ArchiveFormat format = ArchiveFormats.findByName(fileName);
        // If no format matches the name, nothing runs at all: no progress start, no result message
        // and no setLoading(false) call.
        if (format != null) {
            boolean success;
            progress.setTotalFromFile(sourceFile);
            progress.onStart();
            // The target is the source's directory plus the file name with the format's extension
            // stripped by the format itself.
            File destinationFile = new File(sourceFile.getParent(), format.stripExtension(fileName));
            progress.onMessage(screen.getFormattedString("archive_extract_extracting", -1, destinationFile.getName()));
            // An existing target is never overwritten: the progress is failed with the
            // already-exists message and extract is not called.
            if (destinationFile.exists()) {
                progress.fail(new MessageException(screen.getString("archive_target_already_exists")));
                success = false;
            } else {
                success = format.extract(null, sourceFile, destinationFile, progress);
                progress.onChanged(success);
            }
            // The outcome is posted before loading is cleared, so the message is already queued
            // when the host stops showing loading.
            screen.runOnUi(new ArchiveExtractDoneTask(this, success));
            screen.host.setLoading(false);
        }
    }
}
