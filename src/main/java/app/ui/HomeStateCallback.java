/*
 * Start of the home screen chain: receives the LanguageInfo result and posts HomeLoadTask with it
 * to the UI runner. This object stays as the route back to the screen.
 */
package app.ui;

import app.dict2.LanguageInfo;
import app.engine.callbacks.ResultCallback;

class HomeStateCallback implements ResultCallback {

    final DictionaryScreen screen;

    /** Constructor. */
    HomeStateCallback(DictionaryScreen screen) {
        this.screen = screen;
    }

    public void onResult(LanguageInfo info) {
        screen.runOnUi(new HomeLoadTask(this, info));
    }

}
