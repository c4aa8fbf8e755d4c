/*
 * Task that, when executed, asks on the UI thread which resources to import. names holds the
 * labels shown, and files holds the parallel entries that ResourceSelectionListener picks by index
 * before calling finish.
 */
package app.ui;

import app.tasks.Task;

import java.io.File;

class ImportResourcesAction extends Task {
  final DictionaryScreen screen;
  final File dictFile;
  final String[] names;
  final File[] files;

  @Override
  public void execute() {
    screen.runOnUi(new ImportResourcesDialogTask(this));
  }

  ImportResourcesAction(
          DictionaryScreen dictionaryScreen,
          File dictFile2,
          String[] strArr,
          File[] fileArr) {
    this.screen = dictionaryScreen;
    this.dictFile = dictFile2;
    this.names = strArr;
    this.files = fileArr;
  }
}
