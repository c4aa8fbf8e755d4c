/*
 * Runs when a page load completes. If this load is still the latest and the back history is empty,
 * it records a not-found entry, shows the message and reopens the current path. It then requests
 * spelling suggestions under a fresh id.
 */
package app.ui;

import app.dict2.DictionaryManager;
import app.dict2.FieldEntry;

class LoadPageTask implements Runnable {
    final PageLoadListener listener;

    LoadPageTask(PageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.screen.getLastTimestamp() == listener.taskId && listener.screen.getBackHistory().size() == 0) {
            String notFoundMessage = listener.screen.buildNotFoundMessage(listener.pageName, true, true);
                // Adding this entry makes the history non-empty, so a later run skips this
                // not-found path.
                listener.screen.getBackHistory().add(new FieldEntry(listener.pageName, "NA", notFoundMessage, -1L, "None"));
            listener.screen.addElement2(listener.screen.getInstanceId(), notFoundMessage);
            listener.screen.openLink(listener.screen.getCurrentPath(), false, true);
            long suggestionTaskId = listener.screen.nextRandomLong();
            // The fresh id is stored as the latest time before the request goes out, and
            // SuggestionsCallback carries the same id.
            DictionaryScreen.setLastTime2(listener.screen, suggestionTaskId);
            DictionaryManager.collectWords(listener.pageName, new SuggestionsCallback(this, suggestionTaskId));
        }
        if (listener.screen.isGlobalFlag()) {
            listener.screen.setLoading(false);
            listener.screen.runOnUi(new ReloadTask(this));
        }
        // onDone is optional and runs on every path.
        if (listener.onDone != null) listener.onDone.run();
    }
}
