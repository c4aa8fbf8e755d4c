/*
 * Calls DictionaryScreen.pageTypeNames for the task's owner when run.
 */
package app.ui;

class ReloadSettingsRunnable implements Runnable {
  final WebCommandTask task;

  ReloadSettingsRunnable(WebCommandTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    DictionaryScreen.pageTypeNames(task.owner);
  }
}
