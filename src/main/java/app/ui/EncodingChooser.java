package app.ui;

import app.dict2.DictionaryManager;
import app.disk.XmlDict;

class EncodingChooser implements IntCallback {

    final PropsEncodingListener listener;

    EncodingChooser(PropsEncodingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onIndex(int index) {
        // The index picks an encoding from getNavCommands and stores it as "Encoding" in new props
        // for the entry.
        if (index != -1) {
            XmlDict props = DictionaryManager.newDictionaryProps();
            props.putStringValue("Encoding", DictionaryScreen.getNavCommands()[index]);
            DictionaryScreen.updateLanguageEntry(listener.parent.task.screen, listener.parent.task.entry, props);
        } else {
            // An index of -1 calls updateBookmarks instead of changing the encoding.
            DictionaryScreen.updateBookmarks(listener.parent.task.screen);
        }
    }
}
