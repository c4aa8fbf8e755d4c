/*
 * Runs once the popup DictionaryManager has initialized. It asks the screen's cache store to
 * dispose asynchronously, with DictionaryUpdateRefresh as the continuation that later installs
 * this manager.
 */
package app.ui;

import app.dict2.DictionaryManager;

class DictionaryUpdatePopup implements Runnable {

    final DictionaryUpdatePopupCreator creator;
    final DictionaryManager manager;

    /** Constructor. */
    DictionaryUpdatePopup(DictionaryUpdatePopupCreator creator, DictionaryManager manager) {
        this.creator = creator;
        this.manager = manager;
    }

    public void run() {
        DictionaryScreen.getCacheStore(creator.runner.task.starter.screen).disposeAsync(new DictionaryUpdateRefresh(this));
    }
}
