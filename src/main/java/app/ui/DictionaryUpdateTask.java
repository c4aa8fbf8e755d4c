/*
 * Stores DictionaryUpdateRunner as the screen's pending task and then runs the screen's update
 * runnable. The pending task is stored before the updater runs, so it is already in place during
 * that run.
 */
package app.ui;

class DictionaryUpdateTask implements Runnable {

    final DictionaryUpdateStarter starter;

    /** Constructor. */
    DictionaryUpdateTask(DictionaryUpdateStarter starter) {
        this.starter = starter;
    }

    public void run() {
        DictionaryScreen.setPendingTask(starter.screen, new DictionaryUpdateRunner(this));
        Runnable updater = DictionaryScreen.getUpdateRunnable(starter.screen);
        updater.run();
    }

}
