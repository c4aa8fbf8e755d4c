/*
 * Receives fuzzy search events. Scheduling starts loading, and each progress event shows a
 * searching message formatted with FuzzyChoiceCallback's query rather than the query passed in.
 * The final list hides progress, then goes to FuzzyResultTask on the UI thread.
 */
package app.ui;

import app.engine.callbacks.StringCallback;

class FuzzySearchListener implements StringCallback {
    final FuzzyChoiceCallback choice;

    FuzzySearchListener(FuzzyChoiceCallback choice) {
        this.choice = choice;
    }

    @Override
    public void postDelayed(final long timestamp, final Runnable task, String query) {
        choice.screen.beginLoading(timestamp, task);
    }

    @Override
    public void onMessage(int percent, String query) {
        choice.screen.showMessage(
                choice.screen.getFormattedString("fuzzy_search_searching", -1, choice.query),
                percent
        );
    }

    @Override
    public void onList(long timestamp, String[] suggestions) {
        choice.screen.hideProgress();
        choice.screen.runOnUi(new FuzzyResultTask(this, suggestions));
    }
}
