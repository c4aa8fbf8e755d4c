/*
 * Receives profile statistics from getProfileStatusAsync and posts a StatisticsHtmlTask holding
 * them through runOnUi, where the page is built and shown.
 */
package app.ui;

import app.dict2.LanguageInfo;
import app.engine.callbacks.ResultCallback;

class StatisticsCallback implements ResultCallback {

    final OptionMenuListener listener;

    StatisticsCallback(OptionMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(LanguageInfo languageInfo) {
        listener.screen.runOnUi(new StatisticsHtmlTask(this, languageInfo));
    }
}
