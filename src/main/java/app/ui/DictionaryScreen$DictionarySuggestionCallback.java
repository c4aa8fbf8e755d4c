/*
 * Receives suggestions from DictionaryManager and forwards them, with its id, to
 * DictionarySuggestionTask via runOnUi.
 */
package app.ui;

import app.dict2.DictionaryManager;

class DictionarySuggestionCallback implements DictionaryManager.Callback {
    final DictionaryScreen screen;
    final long id;

    DictionarySuggestionCallback(DictionaryScreen screen, long id) {
        this.screen = screen;
        this.id = id;
    }

    @Override
    public void onResult(String[] suggestions) {
        screen.runOnUi(new DictionarySuggestionTask(this, suggestions));
    }
}
