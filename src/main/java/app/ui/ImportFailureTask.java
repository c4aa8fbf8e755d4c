/*
 * Runs when the bridge fails to import the dictionary folder: it hides progress and finishes the
 * import action with the "import failed" string.
 */
package app.ui;

class ImportFailureTask implements Runnable {
  final ImportCompleteTask complete;

  public void run() {
    complete.listener.action.screen.hideProgress();
    DictionaryImportAction action = complete.listener.action;
    action.finish(action.screen.getString("option_import_result_failed"));
  }

  ImportFailureTask(ImportCompleteTask importCompleteTask) {
    this.complete = importCompleteTask;
  }
}
