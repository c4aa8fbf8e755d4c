/*
 * On approval, deletes the profile identified by the current results' timestamp through the
 * bridge, with the screen's update runnable as completion; declining does nothing.
 */
package app.ui;

import app.ui.Listeners.BooleanCallback;

class DeleteProfileConfirm implements BooleanCallback {

    final OptionMenuListener listener;

    DeleteProfileConfirm(OptionMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onToggle(boolean value) {
        if (value) {
            DictionaryScreen.getJsBridge(listener.screen).deleteProfileAsync(
                    DictionaryScreen.currentResults(listener.screen).timestamp,
                    DictionaryScreen.getUpdateRunnable(listener.screen));
        }
    }
}
