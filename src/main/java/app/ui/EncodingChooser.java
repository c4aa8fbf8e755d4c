/*
 * Applies the pick from the encoding list. A real index builds fresh dictionary props holding the
 * shared name at that index under "Encoding" and applies them to the task's entry. A dismissed
 * pick (-1) only calls updateBookmarks.
 */
package app.ui;

import app.ui.Listeners.IntCallback;
import app.dict2.DictionaryManager;
import app.disk.XmlDict;

class EncodingChooser implements IntCallback {

    final PropsEncodingListener listener;

    EncodingChooser(PropsEncodingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onIndex(int index) {
        if (index != -1) {
            XmlDict props = DictionaryManager.newDictionaryProps();
            // The index is used directly on getSharedNames(), so the picker must list those names
            // in the same order.
            props.putStringValue("Encoding", DictionaryScreen.getSharedNames()[index]);
            DictionaryScreen.updateLanguageEntry(listener.builder.task.screen, listener.builder.task.entryIndex, props);
        } else {
            DictionaryScreen.updateBookmarks(listener.builder.task.screen);
        }
    }
}
