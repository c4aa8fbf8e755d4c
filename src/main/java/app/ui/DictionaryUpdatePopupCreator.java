/*
 * Creates a DictionaryManager for the screen under the "Popup" label and initializes it, with
 * DictionaryUpdatePopup as the completion action.
 */
package app.ui;

import app.dict2.DictionaryManager;

class DictionaryUpdatePopupCreator implements Runnable {

    final DictionaryUpdateRunner runner;

    /** Constructor. */
    DictionaryUpdatePopupCreator(DictionaryUpdateRunner runner) {
        this.runner = runner;
    }

    public void run() {
        final DictionaryManager manager = new DictionaryManager(runner.task.starter.screen, "Popup");
        manager.initialize(null, new DictionaryUpdatePopup(this, manager));
    }

}
