/*
 * Appends one loaded result on the UI thread, but only if its load is still the latest. It records
 * the result in the back history, writes its category with a line break, and linkifies its reading
 * using the listener's running index.
 */
package app.ui;

import app.dict2.FieldEntry;

class ResultAppendTask implements Runnable {
    final PageLoadListener listener;
    final FieldEntry entry;

    ResultAppendTask(PageLoadListener listener, FieldEntry entry) {
        this.listener = listener;
        this.entry = entry;
    }

    @Override
    public void run() {
        if (listener.screen.getLastTimestamp() == listener.taskId) {
                listener.screen.getBackHistory().add(entry);
            listener.screen.addElement2(listener.screen.getInstanceId(), entry.category + "<br>");
            // Post-increment gives the first result index 0, the next 1, and so on.
            listener.screen.linkifyText(entry.reading, entry.timestamp, listener.index++, false);
        }
    }
}
