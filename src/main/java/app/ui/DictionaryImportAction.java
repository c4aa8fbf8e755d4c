/*
 * Task that starts one volume import within a batch. execute queues the file with the batch's file
 * list and settings, the screen's working directory and the "DictionaryManager" root folder, and
 * attaches an ImportProgressListener. index and total feed only the "indexing N of M" message that
 * the listener shows. Completion comes back through the listener and ends in this action's finish.
 */
package app.ui;

import app.dict2.DictionaryManager;
import app.tasks.Task;
import com.cyrezo.fora.kernel.FDLibrary;

import java.io.File;

class DictionaryImportAction extends Task {
  final DictionaryScreen screen;
  final File dictFile;
  final DictionaryScreen.FileBatch batch;
  final int index;
  final int total;

  @Override
  public void execute() {
    // The active id is set to -1 while the import runs; ImportSuccessTask later replaces it with
    // the imported dictionary's identifier.
    DictionaryScreen.getPageStore(screen).setActiveId(-1L);
    File file = dictFile;
    DictionaryScreen.FileBatch fileBatch = batch;
    DictionaryManager.queueVolumeImport(
            file,
            fileBatch.files,
            fileBatch.settings,
            new ImportProgressListener(this),
            new File(screen.getWorkingDirectoryPath()),
            FDLibrary.getFileInRootDir("DictionaryManager", true));
  }

  DictionaryImportAction(
          DictionaryScreen dictionaryScreen,
          File dictFile2,
          DictionaryScreen.FileBatch fileBatch,
          int index2,
          int total2) {
    this.screen = dictionaryScreen;
    this.dictFile = dictFile2;
    this.batch = fileBatch;
    this.index = index2;
    this.total = total2;
  }
}
