/*
 * Reopens path through openLink only if it is still current: the pending id is unchanged, the JS
 * bridge reports no tasks, and the current path equals path.
 */
package app.ui;

class ReloadIfCurrentRunnable implements Runnable {
  final WebCommandTask task;
  final long pendingId;
  final String path;

  ReloadIfCurrentRunnable(WebCommandTask task, long pendingId, String path) {
    this.task = task;
    this.pendingId = pendingId;
    this.path = path;
  }

  @Override
  public void run() {
    if (DictionaryScreen.getPendingId(task.owner) == pendingId && !DictionaryScreen.getJsBridge(task.owner).hasTasks() &&
        path.equals(DictionaryScreen.getCurrentPath(task.owner))) {
      DictionaryScreen.openLink(task.owner, path, false, false);
    }
  }
}
