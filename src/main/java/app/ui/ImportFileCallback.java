/*
 * Passes the result of the jpg retry lookup to runOnUi, wrapped in an ImportFileRunnable.
 */
package app.ui;

import app.engine.callbacks.FileCallback;

import java.io.File;

class ImportFileCallback implements FileCallback {
  final FileImportRunnable owner;

  ImportFileCallback(FileImportRunnable owner) {
    this.owner = owner;
  }

  @Override
  public void onFile(File file) {
    owner.callback.task.owner.runOnUi(new ImportFileRunnable(ImportFileCallback.this, file));
  }
}
