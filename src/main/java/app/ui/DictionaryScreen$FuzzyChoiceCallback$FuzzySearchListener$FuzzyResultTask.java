/*
 * Shows fuzzy search results on the UI thread, or the screen's blank message when the list is
 * empty.
 */
package app.ui;

class FuzzyResultTask implements Runnable {
    final FuzzySearchListener listener;
    final String[] items;

    FuzzyResultTask(FuzzySearchListener listener, String[] items) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public void run() {
        if (items.length != 0) {
            listener.choice.screen.showSuggestions(items);
        } else {
            listener.choice.screen.showError(DictionaryScreen.blankMessage);
        }
    }
}
