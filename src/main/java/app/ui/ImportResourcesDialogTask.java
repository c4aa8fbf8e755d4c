/*
 * Runs on the UI thread and shows a multiple chooser. It is titled with the dictionary file's
 * relative path, lists the action's resource names with the shared choose label, and sends the
 * chosen indexes to ResourceSelectionListener.
 */
package app.ui;

import app.files2.FileUtils;

class ImportResourcesDialogTask implements Runnable {
  final ImportResourcesAction action;

  public void run() {
    DictionaryScreen screen = action.screen;
    String formattedString = screen.getFormattedString(
            "option_import_resources_title", -1, FileUtils.relativePath(action.dictFile, true));
    String[] strArr = action.names;
    String str = DictionaryScreen.chooseLabel;
    // ChoiceDialog is an inner class of DictionaryScreen, so it is created through this screen
    // instance.
    DictionaryScreen.ChoiceDialog choiceDialog = screen.new ChoiceDialog(
            formattedString, strArr, str, new ResourceSelectionListener(this), true, false);
    action.screen.showMultipleChooser(choiceDialog);
  }

  ImportResourcesDialogTask(ImportResourcesAction importResourcesAction) {
    this.action = importResourcesAction;
  }
}
