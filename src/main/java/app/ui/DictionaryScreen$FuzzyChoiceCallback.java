package app.ui;

import app.config.options.ScoreOptions;

class FuzzyChoiceCallback implements Listeners.IntCallback {
    final DictionaryScreen screen;
    final String query;
    final long[] results;

    FuzzyChoiceCallback(DictionaryScreen screen, String query, long[] results) {
        this.screen = screen;
        this.query = query;
        this.results = results;
    }

    @Override
    public void onIndex(int which) {
        // -1 means nothing was chosen. Otherwise which must index results, and that value goes
        // with the query to loadDictionaryAsync.
        if (which != -1) {
            screen.getJsBridge().loadDictionaryAsync(
                    new FuzzySearchListener(this),
                    new ScoreOptions(query, results[which])
            );
        }
    }
}
