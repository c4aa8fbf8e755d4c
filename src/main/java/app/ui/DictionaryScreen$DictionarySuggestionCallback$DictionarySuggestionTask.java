/*
 * Runs on the UI thread with dictionary suggestions and shows them if there are any. Otherwise it
 * shows a no-suggestions error and hides the list. In both cases it then stores the callback's id
 * on the screen.
 */
package app.ui;

class DictionarySuggestionTask implements Runnable {
    final DictionarySuggestionCallback callback;
    final String[] items;

    DictionarySuggestionTask(DictionarySuggestionCallback callback, String[] items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void run() {
        if (items != null && items.length != 0) {
            callback.screen.showSuggestions(items);
        } else {
            callback.screen.showError(callback.screen.getString("no_suggestions"));
            callback.screen.hideList2();
        }
        DictionaryScreen.setDictId(callback.screen, callback.id);
    }
}
