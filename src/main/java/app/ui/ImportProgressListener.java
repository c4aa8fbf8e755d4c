/*
 * Forwards one volume import's callbacks to the screen. onStart shows the indexing message with a
 * 1-based position; for example, index 0 of total 3 shows 1 and 3. Progress and messages go
 * straight to the screen. onChanged posts ImportCompleteTask with the result to the UI thread,
 * first hiding the overlay if the import was cancelled.
 */
package app.ui;

import app.files.ProgressTask;

class ImportProgressListener extends ProgressTask {
  final DictionaryImportAction action;

  @Override
  public void onChanged(boolean result) {
    if (isCancelled()) {
      DictionaryScreen.setOverlayShown(action.screen, false);
    }
    action.screen.runOnUi(new ImportCompleteTask(this, result));
  }

  @Override
  public void onProgress(long current, long total) {
    action.screen.showDurationRemaining(this, current, total);
  }

  @Override
  public void onMessage(String message) {
    action.screen.showMessage(message, -1);
  }

  @Override
  public void onStart() {
    action.screen.beginLoadingEntry(this);
    DictionaryImportAction action = this.action;
    action.screen.showMessage(
      action.screen.getFormattedString("option_import_indexing", -1, action.index + 1, this.action.total), -1);
  }

  ImportProgressListener(DictionaryImportAction dictionaryImportAction) {
    this.action = dictionaryImportAction;
  }
}
