/*
 * Stops the screen's pending load; StateSavedTask posts it through runOnUi once state is saved.
 */
package app.ui;

class ReloadDoneTask implements Runnable {

    final StateSavedTask task;

    ReloadDoneTask(StateSavedTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DictionaryScreen.stopPendingLoad(task.listener.screen);
    }
}
