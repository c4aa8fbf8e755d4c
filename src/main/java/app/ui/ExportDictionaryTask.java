/*
 * Exports each selected dictionary or Hunspell folder on a background thread, writing each one as
 * its own numbered ".aaf" zip in the chosen folder. run sums the source sizes into the progress
 * total. It then writes the archives in order through ArchiveFormats.createZip, with
 * ExportPropsProcessor rewriting the props files. Each archive that succeeds is recorded in
 * exportedFiles. Afterwards run clears the loading state and posts ExportResultTask to the UI
 * thread, which reads exportedFiles through getExportedFiles.
 */
package app.ui;

import archive.ArchiveFormats;
import app.files.ProgressTask;
import app.files2.FileUtils;
import app.files2.FileWriteStream;
import app.text2.TextHelper;
import com.cyrezo.fora.kernel.FDLibrary;

import java.io.File;
import java.util.ArrayList;

class ExportDictionaryTask implements Runnable {
  final ExportSelectionCallback callback;
  final File[] files;
  final String[] names;
  private ArrayList exportedFiles;

  @Override
  public void run() {
    ProgressTask progressTask = new ExportProgressListener(this, callback.requestId);
    callback.chooser.screen.host.setLoading(true);
    ExportSelectionCallback exportCallback = callback;
    exportCallback.chooser.screen.beginLoading(exportCallback.requestId, progressTask);
    File[] fileArr = files;
    long total = 0;
    for (File file : fileArr) {
      // Every entry counts at least 1, so an empty source still adds to the total; for example,
      // sizes 0 and 500 give 501.
      total += Math.max(1L, FileUtils.sizeOf(file));
    }
    progressTask.setTotal(total);
    progressTask.setEnabled(false);
    boolean result = false;
    int next;
    for (int i = 0; i < files.length; i = next) {
      DictionaryScreen dictionaryScreen = callback.chooser.screen;
      next = i + 1;
      dictionaryScreen.showMessage(dictionaryScreen.getFormattedString(
        "option_export_dictionary_exporting", -1, next, files.length), -1);
      progressTask.setFileFilter(FileUtils.VISIBLE_NON_CACHE_FILTER);
      File exportFile = null;
      try {
        String path = callback.outputDir.getAbsolutePath();
        // Four-character number prefix, e.g. "001-".
        String prefix = "000" + next + "-";
        // The prefix keeps its last four characters: next 12 gives "00012-", which is cut to
        // "012-". The name is then made unique within the output folder.
        String filename = FileUtils.uniqueFileName(
          path, prefix.substring(prefix.length() - 4) + TextHelper.replaceNonAlphanumeric(names[i], '_'), ".aaf");
        exportFile = new File(path, filename);
        long fileSize = FileUtils.safeSizeOf(files[i]);
        // A source of 268435456 bytes (256 MiB) or more passes true as createZip's third argument.
        boolean large = fileSize >= 268435456L;
        result = ArchiveFormats.createZip(
                files[i],
                new FileWriteStream(exportFile),
                large,
                progressTask,
                new ExportPropsProcessor(this));
        if (!result) {
          // A false result becomes the task's stored error, which is logged below; the loop
          // stops there.
          throw progressTask.getError();
        }
        // Only archives whose zip succeeded are added, so exportedFiles lists complete files.
        exportedFiles.add(exportFile);
      } catch (Throwable throwable) {
        FDLibrary.logThrowable(throwable);
        result = false;
      } finally {
        if (!result) {
          // A failed archive is removed at once; exportFile is still null here if the failure came
          // before it was assigned.
          FileUtils.deleteRecursively(exportFile);
        }
      }
      // One failed file fails the whole export; ExportResultTask then deletes the earlier ones.
      if (!result) break;
    }
    callback.chooser.screen.hideProgress();
    callback.chooser.screen.host.setLoading(false);
    // result is true only if every file was exported.
    callback.chooser.screen.runOnUi(new ExportResultTask(this, result, progressTask));
    ExportSelectionCallback finishedCallback = callback;
    // The request id is stored as the screen's dict id last, after the result task has been
    // posted.
    DictionaryScreen.setDictId(finishedCallback.chooser.screen, finishedCallback.requestId);
  }

  /**
   * Accessor that ExportResultTask uses to list the written archives on success or to delete them
   * on failure.
   */
  static ArrayList getExportedFiles(ExportDictionaryTask exportDictionaryTask) {
    return exportDictionaryTask.exportedFiles;
  }

  ExportDictionaryTask(ExportSelectionCallback exportSelectionCallback, File[] fileArr, String[] strArr) {
    this.callback = exportSelectionCallback;
    this.files = fileArr;
    this.names = strArr;
    this.exportedFiles = new ArrayList();
  }
}
