/*
 * Turns the indexes chosen in the resource dialog into the matching files, in the chosen order,
 * and passes them to the action's finish; for example, indexes {2, 0} give files[2] and then
 * files[0]. A null result from the dismissed dialog passes null.
 */
package app.ui;

import app.ui.Listeners.IntArrayCallback;
import java.io.File;

class ResourceSelectionListener implements IntArrayCallback {
  final ImportResourcesDialogTask task;

  @Override
  public void onValues(int[] indexes) {
    if (indexes == null) {
      task.action.finish(null);
      return;
    }
    int length = indexes.length;
    File[] copy = new File[length];
    for (int i = 0; i < length; i++) {
      copy[i] = task.action.files[indexes[i]];
    }
    task.action.finish(copy);
  }

  ResourceSelectionListener(ImportResourcesDialogTask importResourcesDialogTask) {
    task = importResourcesDialogTask;
  }
}
