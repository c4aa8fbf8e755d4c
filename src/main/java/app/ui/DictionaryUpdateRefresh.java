/*
 * Continuation after the cache store's disposal; it posts the final step, installing the popup
 * manager, to the screen's UI runner.
 */
package app.ui;

class DictionaryUpdateRefresh implements Runnable {

    final DictionaryUpdatePopup popup;

    /** Constructor. */
    DictionaryUpdateRefresh(DictionaryUpdatePopup popup) {
        this.popup = popup;
    }

    public void run() {
        popup.creator.runner.task.starter.screen.runOnUi(new DictionaryUpdateReload(this));
    }

}
