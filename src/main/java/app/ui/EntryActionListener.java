/*
 * Runs the action picked from one dictionary entry's menu. The picked index is turned into a label
 * through labels, and that label is compared with each action's label field. A match starts the
 * matching bridge call for dictId, which may show info, move, fold, unfold, toggle, clear, update,
 * or queue a delete approval. Calls that need the profile pass currentResults' timestamp, and
 * completions go back through the screen's reset or update runnable or a callback that holds this
 * listener.
 */
package app.ui;

import app.ui.Listeners.IntCallback;
import java.util.ArrayList;
import java.util.Collections;

class EntryActionListener implements IntCallback {

    final DictionaryScreen screen;

    /**
     * Labels as shown in the menu; the index given to onIndex is looked up here, so the order must
     * match the menu.
     */
    private final ArrayList labels;

    private final String infoLabel;

    final long dictId;

    private final String moveUpLabel;

    private final String moveDownLabel;

    private final String foldLabel;

    private final String unfoldLabel;

    private final String toggleLabel;

    /**
     * Position of this entry in the current results' per-entry arrays, such as primaryEnabled and
     * names.
     */
    private final int itemIndex;

    private final String clearLabel;

    private final String updateLabel;

    private final String deleteLabel;

    EntryActionListener(DictionaryScreen screen, ArrayList labels, String infoLabel, long dictId,
            String moveUpLabel, String moveDownLabel, String foldLabel, String unfoldLabel, String toggleLabel,
            int itemIndex, String clearLabel, String updateLabel, String deleteLabel) {
        this.screen = screen;
        this.labels = labels;
        this.infoLabel = infoLabel;
        this.dictId = dictId;
        this.moveUpLabel = moveUpLabel;
        this.moveDownLabel = moveDownLabel;
        this.foldLabel = foldLabel;
        this.unfoldLabel = unfoldLabel;
        this.toggleLabel = toggleLabel;
        this.itemIndex = itemIndex;
        this.clearLabel = clearLabel;
        this.updateLabel = updateLabel;
        this.deleteLabel = deleteLabel;
    }

    @Override
    public void onIndex(int index) {
        // -1 means the menu was dismissed and nothing happens.
        if (index != -1) {
            String label = (String) labels.get(index);
            // Each action is a separate if, not else-if, so a label equal to several action fields
            // would trigger all of them.
            if (infoLabel.equals(label)) {
                DictionaryScreen.getJsBridge(screen).getDictionaryInfoAsync(dictId, new DictInfoCallback(this));
            }
            if (moveUpLabel.equals(label)) {
                // Reorder mode is set before the move request; moving up sends 1 and moving down
                // sends -1.
                DictionaryScreen.setReorderMode(screen, true);
                DictionaryScreen.getJsBridge(screen).moveDictionaryAsync(
                        DictionaryScreen.currentResults(screen).timestamp, dictId, 1);
            }
            if (moveDownLabel.equals(label)) {
                DictionaryScreen.setReorderMode(screen, true);
                DictionaryScreen.getJsBridge(screen).moveDictionaryAsync(
                        DictionaryScreen.currentResults(screen).timestamp, dictId, -1);
            }
            if (foldLabel.equals(label)) {
                // Folding takes a one-element mutable list holding this id; false folds and true
                // unfolds.
                DictionaryScreen.updateFolding(screen, new ArrayList<Long>(Collections.singletonList(dictId)), false);
            }
            if (unfoldLabel.equals(label)) {
                DictionaryScreen.updateFolding(screen, new ArrayList<Long>(Collections.singletonList(dictId)), true);
            }
            if (toggleLabel.equals(label)) {
                // The local flag is flipped first and the flipped value is then sent, so the array
                // and the request agree; true becomes false and false is sent.
                DictionaryScreen.currentResults(screen).primaryEnabled[itemIndex] =
                        !DictionaryScreen.currentResults(screen).primaryEnabled[itemIndex];
                DictionaryScreen.getJsBridge(screen).setDictionaryEnabledAsync(
                        DictionaryScreen.currentResults(screen).timestamp, dictId,
                        DictionaryScreen.currentResults(screen).primaryEnabled[itemIndex]);
            }
            if (clearLabel.equals(label)) {
                // Clearing completes through the reset runnable, while the update below completes
                // through the update runnable.
                DictionaryScreen.getJsBridge(screen).clearDictionaryAsync(dictId,
                        DictionaryScreen.getResetRunnable(screen));
            }
            if (updateLabel.equals(label)) {
                DictionaryScreen.getJsBridge(screen).lookupAsync(
                        DictionaryScreen.currentResults(screen).timestamp, dictId,
                        DictionaryScreen.getUpdateRunnable(screen));
            }
            if (deleteLabel.equals(label)) {
                // Deletion waits for approval through ProfileActionConfirm, and the message names
                // the entry from names[itemIndex].
                screen.enqueueApproval(new ProfileActionConfirm(this), deleteLabel,
                        screen.getFormattedString("delete_permanently_confirm_message", -1,
                                DictionaryScreen.currentResults(screen).names[itemIndex]));
            }
        }
    }
}
