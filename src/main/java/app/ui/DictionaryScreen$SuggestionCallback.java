/*
 * Scheduling stores the timestamp as the latest time, cancel stores it as the dict id, and the
 * list goes to SuggestionsDisplayTask.
 */
package app.ui;

import app.engine.callbacks.QueueCallback;

/**
 * Receives word suggestions and shows them on the UI thread.
 */
class SuggestionCallback implements QueueCallback {

    final DictionaryScreen screen;
    /**
     * When true, an empty list also shows a no-suggestions error.
     */
    final boolean notifyEmpty;

    SuggestionCallback(DictionaryScreen screen, boolean notifyEmpty) {
        this.screen = screen;
        this.notifyEmpty = notifyEmpty;
    }

    @Override
    public void postDelayed(final long timestamp, final Runnable task) {
        DictionaryScreen.setLastTime2(screen, timestamp);
    }

    @Override
    public void cancel(final long timestamp) {
        DictionaryScreen.setDictId(screen, timestamp);
    }

    @Override
    public void onList(String[] suggestions) {
        screen.runOnUi(new SuggestionsDisplayTask(this, suggestions));
    }
}
