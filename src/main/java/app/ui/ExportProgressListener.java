/*
 * Export progress task that forwards progress to the screen's remaining-duration display. It
 * receives the export's request id as the value passed to super.
 */
package app.ui;

import app.files.ProgressTask;

class ExportProgressListener extends ProgressTask {
  final ExportDictionaryTask task;

  @Override
  public void onProgress(long current, long total) {
    task.callback.chooser.screen.showDurationRemaining(this, current, total);
  }

  ExportProgressListener(ExportDictionaryTask exportDictionaryTask, long total) {
    super(total);
    this.task = exportDictionaryTask;
  }
}
