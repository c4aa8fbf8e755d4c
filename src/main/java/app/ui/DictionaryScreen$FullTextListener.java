/*
 * Bridges full-text search events for one query to the screen. Scheduling records the timestamp,
 * starts loading and queues ScrollToEndTask. Cancel hides progress and stores the timestamp as the
 * dict id. Progress shows a percentage, and results go to FullTextResultTask on the UI thread.
 */
package app.ui;

import app.engine.callbacks.NativeCallback;

class FullTextListener implements NativeCallback {
    final DictionaryScreen screen;
    final String query;

    FullTextListener(DictionaryScreen screen, String query) {
        this.screen = screen;
        this.query = query;
    }

    @Override
    public void postDelayed(final long timestamp, final Runnable task) {
        DictionaryScreen.setLastTime2(screen, timestamp);
        screen.beginLoading(timestamp, task);
        screen.runOnUi(new ScrollToEndTask(this));
    }

    @Override
    public void cancel(final long timestamp) {
        screen.hideProgress();
        DictionaryScreen.setDictId(screen, timestamp);
    }

    @Override
    public void onProgress(int done, int total) {
        // Math.max keeps a zero total from dividing by zero: 3 done of 0 gives 3*100/1 = 300.
        screen.showMessage(query, done * 100 / Math.max(1, total));
    }

    @Override
    public void onDictionaryLoaded(String foundMessage, String notFoundMessage, String[] profileNames, String[] suggestions, String[] fileNames) {
        screen.runOnUi(new FullTextResultTask(this, suggestions, fileNames, profileNames, foundMessage, notFoundMessage));
    }

}
