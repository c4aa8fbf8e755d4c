/*
 * After approval, deletes each picked row through the bridge. Rows whose id differs from sessionId
 * are removed with removeDictionary, and the rest are removed with deleteDirectoryAsync on their
 * file. Only the last row carries DeleteProgressTask as its completion, and a fresh random nonce
 * is stored with setLastTime2 before any request is sent.
 */
package app.ui;

import app.ui.Listeners.BooleanCallback;
import app.dict2.DictionaryManager;

class DeletePermanentlyConfirm implements BooleanCallback {

    final DeletePermanentlyCallback owner;

    final int[] indices;

    DeletePermanentlyConfirm(DeletePermanentlyCallback owner, int[] indices) {
        this.owner = owner;
        this.indices = indices;
    }

    @Override
    public void onToggle(boolean value) {
        if (value) {
            long nonce = owner.listener.screen.nextRandomLong();
            DictionaryScreen.setLastTime2(owner.listener.screen, nonce);
            DeleteProgressTask task = new DeleteProgressTask(this, nonce);
            for (int i = 0; i < indices.length; i++) {
                int index = indices[i];
                long id = owner.ids[index];
                boolean last = i == indices.length - 1;
                // For directory rows the file index is index minus selected, because directory
                // rows follow the first selected rows; with selected = 3, row 4 reads
                // dictionaryFiles[1].
                if (id != DictionaryManager.sessionId) {
                    DictionaryScreen.getJsBridge(owner.listener.screen).removeDictionary(id, last ? task : null);
                } else {
                    // Entries with the marker id are Hunspell directories
                    DictionaryScreen.getJsBridge(owner.listener.screen).deleteDirectoryAsync(
                            DictionaryScreen.currentResults(owner.listener.screen).dictionaryFiles[index - owner.selected],
                            new ConditionalRunnable(this, last, task));
                    // Each directory deletion increments the shared counter, and
                    // DeleteProgressTask later reads it to decide whether to rescan.
                    owner.counter.increment();
                }
            }
        }
    }
}
