/*
 * Shows word suggestions on the UI thread. With none, it shows a no-suggestions error only if the
 * callback asked for it, and hides the list in either case.
 */
package app.ui;

class SuggestionsDisplayTask implements Runnable {
    final SuggestionCallback callback;
    final String[] suggestions;

    SuggestionsDisplayTask(SuggestionCallback callback, String[] suggestions) {
        this.callback = callback;
        this.suggestions = suggestions;
    }

    @Override
    public void run() {
        if (suggestions.length != 0) {
            callback.screen.showSuggestions(suggestions);
            return;
        }
        if (callback.notifyEmpty) {
            callback.screen.showError(callback.screen.getString("no_suggestions"));
        }
        callback.screen.hideList2();
    }
}
