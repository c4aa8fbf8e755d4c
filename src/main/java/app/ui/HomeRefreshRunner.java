/*
 * Continuation after the bridge saves its state; it posts HomeSplashRenderer to the screen's UI
 * runner.
 */
package app.ui;

class HomeRefreshRunner implements Runnable {

    final HomeLoadTask load;

    /** Constructor. */
    HomeRefreshRunner(HomeLoadTask load) {
        this.load = load;
    }

    public void run() {
        load.state.screen.runOnUi(new HomeSplashRenderer(this));
    }

}
