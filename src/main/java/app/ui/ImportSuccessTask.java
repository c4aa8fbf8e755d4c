/*
 * Runs after the bridge imports a dictionary folder. It hides progress, makes the opened
 * dictionary's identifier the active page-store id, and finishes the import action with the
 * success message.
 */
package app.ui;

import app.dict2.Dictionary;

class ImportSuccessTask implements Runnable {
  final ImportCompleteTask complete;
  final String path;

  public void run() {
    DictionaryScreen screen = complete.listener.action.screen;
    screen.hideProgress();
    // The dictionary at path is opened only to read its identifier, which replaces the -1 set when
    // the import started.
    DictionaryScreen.getPageStore(screen).setActiveId(Dictionary.open(path).getIdentifier());
    DictionaryImportAction action = complete.listener.action;
    action.finish(
            action.screen.getFormattedString(
                    "option_import_result_successful", -1, DictionaryScreen.getQueryText(action.screen)));
  }

  ImportSuccessTask(ImportCompleteTask importCompleteTask, String str) {
    this.complete = importCompleteTask;
    this.path = str;
  }
}
