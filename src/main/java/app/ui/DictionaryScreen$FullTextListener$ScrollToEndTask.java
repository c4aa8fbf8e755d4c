/*
 * Passes the listener's query to the screen's writeLogFrom on the UI thread.
 */
package app.ui;

class ScrollToEndTask implements Runnable {
    final FullTextListener listener;

    ScrollToEndTask(FullTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.screen.writeLogFrom(listener.query);
    }
}
