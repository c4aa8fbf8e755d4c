/*
 * Last link of the dictionary update chain: stores the newly initialized popup DictionaryManager
 * on the screen through setPopupTask.
 */
package app.ui;

class DictionaryUpdateReload implements Runnable {

    final DictionaryUpdateRefresh refresh;

    /** Constructor. */
    DictionaryUpdateReload(DictionaryUpdateRefresh refresh) {
        this.refresh = refresh;
    }

    public void run() {
        DictionaryScreen.setPopupTask(refresh.popup.creator.runner.task.starter.screen, refresh.popup.manager);
    }

}
