/*
 * Handles a pick from the file chooser's options menu. The picked index is mapped back to its
 * label in options, and that label is compared with each action label passed to the constructor.
 * Every action works on the page owner that DictionaryScreen.getPageOwner returns for the task's
 * owner. The hidden-file toggles and the folder jumps end by calling showFileChooser again, so the
 * chooser is shown with the new state.
 */
package app.ui;

import app.files2.FileUtils;

class ChooserOptionListener implements Listeners.IntCallback {
  final WebCommandTask task;
  final String[] options;
  final String deleteOption;
  final String showHiddenOption;
  final String hideHiddenOption;
  final String addConfigOption;
  final String restoreOption;
  final String addCacheOption;
  final String showPathOption;

  ChooserOptionListener(WebCommandTask task, String[] options, String deleteOption,
                        String showHiddenOption, String hideHiddenOption,
                        String addConfigOption, String restoreOption,
                        String addCacheOption, String showPathOption) {
    this.task = task;
    this.options = options;
    this.deleteOption = deleteOption;
    this.showHiddenOption = showHiddenOption;
    this.hideHiddenOption = hideHiddenOption;
    this.addConfigOption = addConfigOption;
    this.restoreOption = restoreOption;
    this.addCacheOption = addCacheOption;
    this.showPathOption = showPathOption;
  }

  @Override
  public void onIndex(int which) {
    // An index of -1 does nothing; any other index must lie within options, or the lookup throws
    // ArrayIndexOutOfBoundsException.
    if (which != -1) {
      String option = options[which];
      // These checks are separate ifs rather than else-ifs, so a label equal to two action labels
      // runs both actions.
      if (deleteOption.equals(option)) {
        DictionaryScreen.deleteLabel(task.owner, DictionaryScreen.getPageOwner(task.owner));
      }
      if (showHiddenOption.equals(option)) {
        ((FileUtils.HiddenAwareFilter)DictionaryScreen.getPageOwner(task.owner).filter).setIncludeHidden(true);
        // The cast requires the page owner's filter to be a HiddenAwareFilter. Items are reset to
        // null before showFileChooser, so the chooser is not handed the list built under the
        // previous hidden-file setting.
        DictionaryScreen.getPageOwner(task.owner).setItems(null);
        task.owner.showFileChooser(DictionaryScreen.getPageOwner(task.owner));
      }
      if (hideHiddenOption.equals(option)) {
        ((FileUtils.HiddenAwareFilter)DictionaryScreen.getPageOwner(task.owner).filter).setIncludeHidden(false);
        DictionaryScreen.getPageOwner(task.owner).setItems(null);
        task.owner.showFileChooser(DictionaryScreen.getPageOwner(task.owner));
      }
      // The result of enterDirectory decides the redisplay: when it returns false, the chooser is
      // not shown again.
      if (addConfigOption.equals(option) && DictionaryScreen.getPageOwner(task.owner).enterDirectory(DictionaryScreen.getConfigFolder(task.owner).getAbsolutePath())) {
        task.owner.showFileChooser(DictionaryScreen.getPageOwner(task.owner));
      }
      if (restoreOption.equals(option)) {
        DictionaryScreen.restoreSessionOf(task.owner);
      }
      if (addCacheOption.equals(option) && DictionaryScreen.getPageOwner(task.owner).enterDirectory(DictionaryScreen.getCacheDir().getAbsolutePath())) {
        task.owner.showFileChooser(DictionaryScreen.getPageOwner(task.owner));
      }
      // Shows the absolute path of the page owner's current file in a queued message under the
      // localized title.
      if (showPathOption.equals(option)) {
        task.owner.queueMessage(null, task.owner.getString("multiple_chooser_path_on_device_title"),
                DictionaryScreen.getPageOwner(task.owner).getCurrentFile().getAbsolutePath());
      }
    }
  }
}
