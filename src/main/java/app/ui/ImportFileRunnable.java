/*
 * Ends the import chain: opens the retried file when one was found, and otherwise shows the
 * resource-not-found message, because no further fallback is tried.
 */
package app.ui;

import java.io.File;

class ImportFileRunnable implements Runnable {
  final ImportFileCallback callback;
  final File importedFile;

  ImportFileRunnable(ImportFileCallback callback, File importedFile) {
    this.callback = callback;
    this.importedFile = importedFile;
  }

  @Override
  public void run() {
    if (importedFile != null) {
      callback.owner.callback.task.owner.host.openFile(importedFile);
    } else {
      callback.owner.callback.task.owner.showError(DictionaryScreen.resourceNotFoundMessage);
    }
  }
}
