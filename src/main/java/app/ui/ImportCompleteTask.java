/*
 * Handles the end of one volume import on the UI thread. A failure hides progress and finishes the
 * action with the listener's error. A success increments the update counter, then branches on the
 * result path. A Hunspell path finishes at once and runs the rename menu action. Any other path
 * goes to the JS bridge's importDictionaryDir, whose outcome reaches ImportSuccessTask or
 * ImportFailureTask.
 */
package app.ui;

import app.dict2.DictionaryManager;

class ImportCompleteTask implements Runnable {
  final ImportProgressListener listener;
  final boolean success;

  public void run() {
    if (success) {
      // Counts the import, so that importSelected rescans the Hunspell files afterwards.
      DictionaryScreen.getUpdateCounter(listener.action.screen).increment();
      // The listener's result is read as the path of the imported data.
      String path = (String) listener.getResult();
      if (DictionaryManager.isHunspellPath(path)) {
        listener.action.screen.hideProgress();
        DictionaryScreen dictionaryScreen = listener.action.screen;
        DictionaryImportAction action = listener.action;
        action.finish(
                dictionaryScreen.getFormattedString(
                        "option_import_result_successful", -1, DictionaryScreen.getQueryText(dictionaryScreen)));
        DictionaryScreen.getRenameMenuAction(listener.action.screen).run();
      } else {
        DictionaryScreen dictionaryScreen2 = listener.action.screen;
        DictionaryScreen.getJsBridge(dictionaryScreen2)
          .importDictionaryDir(
            path, new ImportSuccessTask(this, path), new ImportFailureTask(this));
      }
    } else {
      listener.action.screen.hideProgress();
      listener.action.finish(listener.getError());
    }
  }

  ImportCompleteTask(ImportProgressListener importProgressListener, boolean z) {
    this.listener = importProgressListener;
    this.success = z;
  }
}
