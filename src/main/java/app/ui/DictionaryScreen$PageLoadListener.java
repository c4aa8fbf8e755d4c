package app.ui;

import app.dict2.FieldEntry;
import app.engine.callbacks.EngineEventListener;

/**
 * Receives article loading results and appends them to the page, saving the
 * scroll position and updating the history.
 */
class PageLoadListener implements EngineEventListener {

    final DictionaryScreen screen;
    final long taskId;
    final int pageId;
    final boolean addToHistory;
    final String pageName;
    final Runnable onDone;
    /**
     * Numbers appended results in arrival order. Only the UI-thread append task reads and
     * increments it.
     */
    int index = 0;

    /**
     * The timestamp becomes taskId. The UI tasks change the page only while
     * screen.getLastTimestamp() still equals it.
     */
    PageLoadListener(DictionaryScreen screen, long timestamp, int pageId, boolean addToHistory, String pageName, Runnable onDone) {
        this.screen = screen;
        this.taskId = timestamp;
        this.pageId = pageId;
        this.addToHistory = addToHistory;
        this.pageName = pageName;
        this.onDone = onDone;
    }

    @Override
    public void postDelayed(final long timestamp, final Runnable task) {
        DictionaryScreen.setLastTime2(screen, timestamp);
        screen.runOnUi(new ScrollRestoreTask(this));
    }

    @Override
    public void onProgress(int done, int total) {}

    @Override
    public void onResult(FieldEntry entry) {
        screen.runOnUi(new ResultAppendTask(this, entry));
    }

    @Override
    public void onCompleted(final long timestamp, boolean completed) {
        // The page task is queued for the UI thread. setDictId and insertHiddenMarker run on the
        // calling thread at once, so they may run before that task.
        screen.runOnUi(new LoadPageTask(this));
        DictionaryScreen.setDictId(screen, timestamp);
        screen.insertHiddenMarker();
    }
}
