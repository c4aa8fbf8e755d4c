/*
 * Handles the entered name; null, empty or unchanged input does nothing. Otherwise the target is
 * in the same parent directory, an existing target is refused, and success or failure is reported
 * with a queued message naming the old name. For example, renaming a.txt to b.txt when b.txt
 * exists reports failure without calling renameTo.
 */
package app.ui;

import java.io.File;

/** Renames the chosen file to the entered name. */
class RenameCallback implements Listeners.StringCallback {

    final RenameAction action;
    final String oldName;

    /** Constructor. */
    RenameCallback(RenameAction action, String oldName) {
        this.action = action;
        this.oldName = oldName;
    }

    public void onResult(String value) {
        if (value != null && value.length() != 0 && !value.equals(oldName)) {
            File target = new File(action.file.getParent(), value);
            if (!target.exists() && action.file.renameTo(target)) {
                action.listener.menu.screen.queueMessage(null, DictionaryScreen.optionRenameFile, action.listener.menu.screen.getFormattedString("option_rename_object_renamed", -1, oldName));
                return;
            }
            action.listener.menu.screen.queueMessage(null, DictionaryScreen.optionRenameFile, action.listener.menu.screen.getFormattedString("option_rename_object_failed", -1, oldName));
        }
    }

}
