/*
 * Opens the file found for an import. When no file was found and the path passes
 * ImageFiles.isWebp, it starts a second lookup under the path that ImageFiles.withJpgExtension
 * returns.
 */
package app.ui;

import java.io.File;

class FileImportRunnable implements Runnable {
  final FileImportCallback callback;
  final File importedFile;

  FileImportRunnable(FileImportCallback callback, File importedFile) {
    this.callback = callback;
    this.importedFile = importedFile;
  }

  @Override
  public void run() {
    if (importedFile != null) {
      callback.task.owner.host.openFile(importedFile);
    } else if (ImageFiles.isWebp(callback.path)) {
      String jpegPath = ImageFiles.withJpgExtension(callback.path);
      // The retry reuses the first request's timestamp and reports to ImportFileCallback, which
      // ends the chain.
      DictionaryScreen.getJsBridge(callback.task.owner).findResourceAsync(new ImportFileCallback(FileImportRunnable.this), callback.timestamp, new String[]{jpegPath}, 0);
    }
  }
}
