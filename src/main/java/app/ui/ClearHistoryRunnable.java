/*
 * Clears the home screen's transient display state once the splash renderer posts it to the UI
 * thread.
 */
package app.ui;

/** Resets the screen's status, title, dialog text and back history. */
class ClearHistoryRunnable implements Runnable {

    final HomeSplashRenderer renderer;

    /** Constructor. */
    ClearHistoryRunnable(HomeSplashRenderer renderer) {
        this.renderer = renderer;
    }

    public void run() {
        DictionaryScreen.setStatusText(renderer.refresh.load.state.screen, null);
        DictionaryScreen.setCurrentTitle(renderer.refresh.load.state.screen, null);
        DictionaryScreen.setDialogText(renderer.refresh.load.state.screen, null);
        // Empties the history collection in place rather than replacing it, so other holders of
        // the same collection see it cleared.
        DictionaryScreen.getHistory(renderer.refresh.load.state.screen).clear();
    }

}
