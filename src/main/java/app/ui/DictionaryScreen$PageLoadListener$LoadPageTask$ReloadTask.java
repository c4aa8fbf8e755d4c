/*
 * Reopens the screen's current path, passing false then true to openLink.
 */
package app.ui;

class ReloadTask implements Runnable {
    final LoadPageTask loadTask;

    ReloadTask(LoadPageTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        loadTask.listener.screen.openLink(loadTask.listener.screen.getCurrentPath(), false, true);
    }
}
