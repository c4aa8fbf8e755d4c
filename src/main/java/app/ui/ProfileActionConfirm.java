/*
 * On approval, removes the entry's dictionary through removeDictionary with the screen's reset
 * runnable as completion; declining does nothing.
 */
package app.ui;

import app.ui.Listeners.BooleanCallback;

class ProfileActionConfirm implements BooleanCallback {

    final EntryActionListener listener;

    ProfileActionConfirm(EntryActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onToggle(boolean value) {
        if (value) {
            DictionaryScreen.getJsBridge(listener.screen).removeDictionary(listener.dictId,
                    DictionaryScreen.getResetRunnable(listener.screen));
        }
    }
}
