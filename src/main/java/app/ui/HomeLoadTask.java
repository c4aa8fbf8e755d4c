/*
 * Runs with the loaded LanguageInfo. It asks the screen's JS bridge to save its state
 * asynchronously and continues with HomeRefreshRunner, which holds this object so the info reaches
 * the splash renderer.
 */
package app.ui;

import app.dict2.LanguageInfo;

class HomeLoadTask implements Runnable {

    final HomeStateCallback state;
    final LanguageInfo info;

    /** Constructor. */
    HomeLoadTask(HomeStateCallback state, LanguageInfo info) {
        this.state = state;
        this.info = info;
    }

    public void run() {
        DictionaryScreen.getJsBridge(state.screen).saveStateAsync(new HomeRefreshRunner(this));
    }

}
