/*
 * Closes the shared script with setResourcesCompleted and runs it, but only when this callback's
 * index is total - 1, the same rule ResourceWriteRunnable uses.
 */
package app.ui;

class ResourcesDoneRunnable implements Runnable {
  final ResourceDoneCallback callback;

  ResourcesDoneRunnable(ResourceDoneCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    if (callback.index == callback.total - 1) {
      callback.script.append("setResourcesCompleted('").append(callback.completionId).append("');");
      DictionaryScreen.runDisplayScript(callback.task.owner, callback.script.toString());
    }
  }
}
