/*
 * Creates a folder with the typed name inside the page owner's current file and shows the chooser
 * again.
 */
package app.ui;

import app.files2.FileUtils;

import java.io.File;

class NewFolderListener implements Listeners.StringCallback {
  final WebCommandTask task;

  NewFolderListener(WebCommandTask task) {
    this.task = task;
  }

  @Override
  public void onResult(String value) {
    // Null or empty input does nothing, and the chooser is not shown again.
    if (value != null && value.length() != 0) {
      File folder = new File(DictionaryScreen.getPageOwner(task.owner).getCurrentFile(), value);
      // Any existing entry with that name, directory or plain file, is reported.
      if (folder.exists()) {
        task.owner.showError(task.owner.getString("multiple_chooser_new_folder_exists"));
      } else {
        FileUtils.mkdirs(folder);
        // Items are reset to null before showFileChooser, in the same way as the hidden-file
        // toggles.
        DictionaryScreen.getPageOwner(task.owner).setItems(null);
        task.owner.showFileChooser(DictionaryScreen.getPageOwner(task.owner));
      }
    }
  }
}
