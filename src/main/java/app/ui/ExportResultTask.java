/*
 * Runs on the UI thread after an export ends. On success it queues a message with the number of
 * archives and a numbered list of their display paths. On failure it deletes every archive already
 * written, then reports either cancellation or a general failure, depending on the progress task.
 */
package app.ui;

import app.files.ProgressTask;
import app.files2.FileUtils;

import java.io.File;
import java.util.Iterator;

class ExportResultTask implements Runnable {
  final ExportDictionaryTask task;
  final boolean success;
  final ProgressTask progress;

  @Override
  public void run() {
    if (this.success) {
      StringBuilder sb = new StringBuilder();
      ExportDictionaryTask exportTask = task;
      sb.append(exportTask.callback.chooser.screen.getFormattedString(
        "option_export_dictionary_success_message", -1,
        ExportDictionaryTask.getExportedFiles(exportTask).size()));
      sb.append("\n");
      String message = sb.toString();
      int next;
      // Each pass appends a newline and one numbered path. For two files, the message is the
      // success text, a blank line, "1. pathA", then "2. pathB" on the next line.
      for (int i = 0; i < ExportDictionaryTask.getExportedFiles(task).size(); i = next) {
        StringBuilder sb2 = new StringBuilder(String.valueOf(message));
        sb2.append("\n");
        StringBuilder sb3 = new StringBuilder(String.valueOf(sb2.toString()));
        next = i + 1;
        sb3.append(next);
        sb3.append(". ");
        StringBuilder sb4 = new StringBuilder(String.valueOf(sb3.toString()));
        sb4.append(DictionaryScreen.displayPath((File) ExportDictionaryTask.getExportedFiles(task).get(i)));
        message = sb4.toString();
      }
      task.callback.chooser.screen.queueMessage(null, DictionaryScreen.operationSuccessTitle, message);
    } else {
      // A failure partway through leaves the earlier archives on disk, so all of them are deleted
      // here.
      Iterator it = ExportDictionaryTask.getExportedFiles(task).iterator();
      while (it.hasNext()) {
        FileUtils.deleteRecursively((File) it.next());
      }
      // A cancelled export also takes this failure branch, so its archives are deleted before the
      // cancelled message is shown.
      if (progress.isCancelled()) {
        DictionaryScreen screen = task.callback.chooser.screen;
        screen.queueMessage(null, DictionaryScreen.optionExportDictionary, screen.getString("cancelled"));
      } else {
        DictionaryScreen screen = task.callback.chooser.screen;
        screen.queueMessage(
                null, DictionaryScreen.operationFailureTitle, screen.getString(
          "option_export_dictionary_failure_message"));
      }
    }
  }

  ExportResultTask(ExportDictionaryTask exportDictionaryTask, boolean z, ProgressTask progressTask) {
    this.task = exportDictionaryTask;
    this.success = z;
    this.progress = progressTask;
  }
}
