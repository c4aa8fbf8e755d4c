/*
 * Receives spelling suggestions from DictionaryManager and passes them, with its id, to
 * SuggestionsHtmlTask via runOnUi.
 */
package app.ui;

import app.dict2.DictionaryManager;

class SuggestionsCallback implements DictionaryManager.Callback {
    final LoadPageTask loadTask;
    final long id;

    SuggestionsCallback(LoadPageTask loadTask, long id) {
        this.loadTask = loadTask;
        this.id = id;
    }

    @Override
    public void onResult(String[] articles) {
        loadTask.listener.screen.runOnUi(new SuggestionsHtmlTask(this, articles));
    }
}
