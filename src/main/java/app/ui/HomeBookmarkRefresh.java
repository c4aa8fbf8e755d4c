/*
 * Queued by HomeFinishRunner. When TextHelper.allNotEmpty accepts the query stored on the screen,
 * it searches for that query and then clears it, so the same query is not searched again by a
 * later run.
 */
package app.ui;

import app.text2.TextHelper;

class HomeBookmarkRefresh implements Runnable {

    final HomeFinishRunner finish;

    /** Constructor. */
    HomeBookmarkRefresh(HomeFinishRunner finish) {
        this.finish = finish;
    }

    public void run() {
        if (TextHelper.allNotEmpty(DictionaryScreen.getQueryString(finish.splash.refresh.load.state.screen))) {
            finish.splash.refresh.load.state.screen.runSearch(DictionaryScreen.getQueryString(finish.splash.refresh.load.state.screen));
            DictionaryScreen.setQueryString(finish.splash.refresh.load.state.screen, null);
        }
    }

}
