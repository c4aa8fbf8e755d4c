/*
 * Receives dictionary info text through onError from getDictionaryInfoAsync and hands it to
 * DictInfoUpdater through runOnUi for display.
 */
package app.ui;

import app.engine.callbacks.ErrorCallback;

class DictInfoCallback implements ErrorCallback {

    final EntryActionListener listener;

    DictInfoCallback(EntryActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String dictInfo) {
        listener.screen.runOnUi(new DictInfoUpdater(this, dictInfo));
    }
}
