/*
 * Finishes showing the home screen, either right after the splash is built or after a delay. It
 * clears the update flag or resets the host, restores a pending string list, fires the "home"
 * dialog event and schedules a history refresh when the screen is terminated. It then runs any
 * on-load action, reopens the cached query and queues HomeBookmarkRefresh, and finally refreshes
 * the layout and fullscreen visibility.
 */
package app.ui;

class HomeFinishRunner implements Runnable {

    final HomeSplashRenderer splash;

    /** Constructor. */
    HomeFinishRunner(HomeSplashRenderer splash) {
        this.splash = splash;
    }

    public void run() {
        if (DictionaryScreen.isUpdating(splash.refresh.load.state.screen)) {
            DictionaryScreen.setUpdating(splash.refresh.load.state.screen, false);
        }
        else {
            splash.refresh.load.state.screen.host.reset();
        }
        if (DictionaryScreen.getSelectedItems(splash.refresh.load.state.screen) != null) {
            splash.refresh.load.state.screen.showStringList(DictionaryScreen.getSelectedItems(splash.refresh.load.state.screen), true, DictionaryScreen.getSelectedIndex(splash.refresh.load.state.screen));
        }
        DictionaryScreen.dialogs.onEvent("home");
        // The random timestamp is stored on the screen and carried by HomeHistoryRefresh, which
        // passes it to setDictId when the delayed step runs.
        if (DictionaryScreen.isTerminated(splash.refresh.load.state.screen)) {
            DictionaryScreen.setNeedsReload(splash.refresh.load.state.screen, false);
            final long timestamp = splash.refresh.load.state.screen.nextRandomLong();
            DictionaryScreen.setLastTime2(splash.refresh.load.state.screen, timestamp);
            splash.refresh.load.state.screen.runDelayed(new HomeHistoryRefresh(this, timestamp));
        }
        if (DictionaryScreen.getOnLoadAction(splash.refresh.load.state.screen) != null) {
            DictionaryScreen.getOnLoadAction(splash.refresh.load.state.screen).run();
        }
        DictionaryScreen.setLogEnabled(true);
        DictionaryScreen.openQuery(DictionaryScreen.getCachedName());
        splash.refresh.load.state.screen.runLater(new HomeBookmarkRefresh(this));
        DictionaryScreen.refreshLayoutOf(splash.refresh.load.state.screen);
        splash.refresh.load.state.screen.updateFullscreenVisibility();
    }

}
