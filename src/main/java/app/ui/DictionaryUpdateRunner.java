/*
 * Hands DictionaryUpdatePopupCreator to TaskRunner under the name "DictionaryManager Updater"
 * instead of running it in the caller.
 */
package app.ui;

import util.TaskRunner;

class DictionaryUpdateRunner implements Runnable {

    final DictionaryUpdateTask task;

    /** Constructor. */
    DictionaryUpdateRunner(DictionaryUpdateTask task) {
        this.task = task;
    }

    public void run() {
        TaskRunner.start(new DictionaryUpdatePopupCreator(this), "DictionaryManager Updater");
    }

}
