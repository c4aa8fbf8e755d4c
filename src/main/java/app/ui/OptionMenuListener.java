/*
 * Runs the option picked from the screen's menu by matching the label at the picked index against
 * DictionaryScreen's option constants. Some options act at once on the screen or platform. Others
 * open a multi-select chooser, queue an approval or start an async bridge call, and the callback
 * they create (SelectionCallback, RemoveFromProfileCallback, DeletePermanentlyCallback,
 * DeleteProfileConfirm, StateSavedTask, StatisticsCallback) carries the work on. Those callbacks
 * keep this listener to reach the screen.
 */
package app.ui;

import app.ui.Listeners.IntCallback;
import util.DeleteCounter;

class OptionMenuListener implements IntCallback {

    final DictionaryScreen screen;

    /**
     * Menu labels in display order; the index from onIndex reads this array directly.
     */
    private final String[] labels;

    OptionMenuListener(DictionaryScreen screen, String[] labels) {
        this.screen = screen;
        this.labels = labels;
    }

    @Override
    public void onIndex(int index) {
        // -1 means no pick. The checks are separate ifs, so every constant equal to the label runs
        // its branch.
        if (index != -1) {
            String name = labels[index];
            if (DictionaryScreen.optionImportDictionary.equals(name)) {
                DictionaryScreen.saveState(screen);
            }
            if (DictionaryScreen.optionExportDictionary.equals(name)) {
                // Names, ids and count are captured when the menu is picked. Count becomes the
                // split point: picked rows below it are dictionary ids, and rows from it onward
                // index dictionaryFiles, so with count 3 row 5 is dictionaryFiles[2].
                String[] values = DictionaryScreen.currentResults(screen).getAllNames();
                long[] ids = DictionaryScreen.currentResults(screen).getAllIds();
                int selected = DictionaryScreen.currentResults(screen).count();
                // An empty list shows an error with appName instead of opening an empty chooser.
                if (values.length > 0) {
                    screen.showMultipleChooser(screen.new ChoiceDialog(DictionaryScreen.optionExportDictionary, values,
                            DictionaryScreen.chooseLabel, new SelectionCallback(this, selected, ids), true, false));
                } else {
                    screen.showError(DictionaryScreen.appName);
                }
            }
            if (DictionaryScreen.optionAddToProfile.equals(name)) {
                // Adding to a profile first saves state asynchronously; StateSavedTask then posts
                // ReloadDoneTask, which stops the pending load.
                DictionaryScreen.getJsBridge(screen).saveStateAsync(new StateSavedTask(this));
            }
            if (DictionaryScreen.optionRemoveFromProfile.equals(name)) {
                // The chooser lists current names, and the callback maps each picked row to
                // primaryIds at the same index.
                if (DictionaryScreen.currentResults(screen).names.length > 0) {
                    screen.showMultipleChooser(
                            screen.new ChoiceDialog(screen.getString("option_remove_from_profile_title"),
                                    DictionaryScreen.currentResults(screen).names,
                                    screen.getString("option_remove_from_profile_approve_title"),
                                    new RemoveFromProfileCallback(this), true, false));
                } else {
                    screen.showError(DictionaryScreen.appName);
                }
            }
            if (DictionaryScreen.optionDeletePermanently.equals(name)) {
                String[] values = DictionaryScreen.currentResults(screen).getAllNames();
                long[] ids = DictionaryScreen.currentResults(screen).getAllIds();
                int selected = DictionaryScreen.currentResults(screen).count();
                // Each delete run gets its own counter starting at 0; directory deletions
                // increment it and DeleteProgressTask reads it afterwards.
                DeleteCounter counter = new DeleteCounter(0);
                if (values.length > 0) {
                    screen.showMultipleChooser(screen.new ChoiceDialog(screen.getString("option_delete_permanently_title"),
                            values, screen.getString("option_delete_permanently_approve_title"),
                            new DeletePermanentlyCallback(this, counter, ids, selected), true, false));
                } else {
                    screen.showError(DictionaryScreen.appName);
                }
            }
            if (DictionaryScreen.optionNewProfile.equals(name)) {
                DictionaryScreen.appendLog(screen, screen.getString("option_profile_add_message"));
            }
            if (DictionaryScreen.optionDeleteProfile.equals(name)) {
                // The profile name comes from the localized names at selectedIndex and only fills
                // the approval text; deletion waits for DeleteProfileConfirm.
                String profileName1 = DictionaryScreen.currentResults(screen)
                        .getLocalizedNames(true)[DictionaryScreen.currentResults(screen).selectedIndex];
                screen.enqueueApproval(new DeleteProfileConfirm(this), DictionaryScreen.optionDeleteProfile,
                        screen.getFormattedString("option_profile_delete_message", -1, profileName1));
            }
            if (DictionaryScreen.optionSwitchProfile.equals(name)) {
                DictionaryScreen.refreshPage(screen);
            }
            if (DictionaryScreen.optionUpgradeAll.equals(name)) {
                DictionaryScreen.doUpgradeAll(screen);
            }
            if (DictionaryScreen.optionStatistics.equals(name)) {
                // Statistics arrive asynchronously; StatisticsCallback posts the page building
                // through runOnUi.
                DictionaryScreen.getJsBridge(screen).getProfileStatusAsync(new StatisticsCallback(this));
            }
            if (DictionaryScreen.optionChangeStorage.equals(name)) {
                DictionaryScreen.platform.openInBrowser();
            }
            if (DictionaryScreen.optionCopyFile.equals(name)) {
                screen.notifyReady();
            }
            if (DictionaryScreen.optionMoveFile.equals(name)) {
                screen.requestLayout();
            }
            if (DictionaryScreen.optionDeleteFile.equals(name)) {
                // The delete-file action is posted through runOnUi instead of being run inline.
                screen.runOnUi(new DeleteMenuAction(screen));
            }
            if (DictionaryScreen.optionRenameFile.equals(name)) {
                screen.clearOverlay();
            }
            if (DictionaryScreen.optionArchiveFile.equals(name)) {
                screen.promptCreateArchive();
            }
            if (DictionaryScreen.optionExtractFile.equals(name)) {
                screen.promptExtractArchive();
            }
            if (DictionaryScreen.manageDeviceFiles.equals(name)) {
                DictionaryScreen.platform.copyToClipboard();
            }
            if (DictionaryScreen.optionViewLog.equals(name)) {
                DictionaryScreen.doShowErrorReport(screen);
            }
        }
    }
}
