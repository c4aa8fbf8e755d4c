/*
 * Receives a looked-up file and hands it to runOnUi inside a FileImportRunnable; path and
 * timestamp are kept for that runnable's fallback lookup.
 */
package app.ui;

import app.engine.callbacks.FileCallback;

import java.io.File;

class FileImportCallback implements FileCallback {
  final WebCommandTask task;
  final String path;
  final long timestamp;

  FileImportCallback(WebCommandTask task, String path, long timestamp) {
    this.task = task;
    this.path = path;
    this.timestamp = timestamp;
  }

  @Override
  public void onFile(File file) {
    task.owner.runOnUi(new FileImportRunnable(FileImportCallback.this, file));
  }
}
