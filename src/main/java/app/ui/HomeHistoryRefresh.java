/*
 * Delayed step from HomeFinishRunner: hands its timestamp to setDictId, then calls moveHistoryBy
 * with an offset of 0.
 */
package app.ui;

class HomeHistoryRefresh implements Runnable {

    final HomeFinishRunner finish;
    final long timestamp;

    /** Constructor. */
    HomeHistoryRefresh(HomeFinishRunner finish, long timestamp) {
        this.finish = finish;
        this.timestamp = timestamp;
    }

    public void run() {
        DictionaryScreen.setDictId(finish.splash.refresh.load.state.screen, timestamp);
        DictionaryScreen.moveHistoryBy(finish.splash.refresh.load.state.screen, 0);
    }

}
