/*
 * Restores settings from a comma-separated payload. The first 12 characters are skipped, the
 * fields that follow are written in a fixed order, and then the preferences are saved.
 */
package app.ui;

class SettingsRestoreRunnable implements Runnable {
  final WebCommandTask task;
  final String payload;
  final long timestamp;

  SettingsRestoreRunnable(WebCommandTask task, String payload, long timestamp) {
    this.task = task;
    this.payload = payload;
    this.timestamp = timestamp;
  }

  @Override
  public void run() {
    DictionaryScreen.runLinkAction(task.owner);
    // At least 12 fields are needed. String.split drops trailing empty fields, so a payload that
    // ends in empty values throws ArrayIndexOutOfBoundsException. A bad number at index 3 throws
    // after fields 0 to 2 are already set, and nothing is saved.
    String[] split = payload.substring(12).split(",");
    DictionaryScreen.getResultCache(task.owner).language = split[0];
    // Any text other than exactly "false" counts as true, so "False" or "0" still turns the flag
    // on.
    DictionaryScreen.getResultCache(task.owner).suggest = !"false".equals(split[1]);
    DictionaryScreen.getResultCache(task.owner).wideLayout = !"false".equals(split[2]);
    DictionaryScreen.getResultCache(task.owner).wideLayoutSplit = Integer.parseInt(split[3]);
    DictionaryScreen.getResultCache(task.owner).fontSize = Integer.parseInt(split[4]);
    // Clamped to at least 1: "0" and "-3" both become 1.
    DictionaryScreen.getResultCache(task.owner).popupSize = Math.max(1, Integer.parseInt(split[5]));
    DictionaryScreen.getResultCache(task.owner).foldableArticles = !"false".equals(split[6]);
    DictionaryScreen.getResultCache(task.owner).foldedArticles = !"false".equals(split[7]);
    DictionaryScreen.getResultCache(task.owner).loadImages = !"false".equals(split[8]);
    DictionaryScreen.getResultCache(task.owner).gestures = !"false".equals(split[9]);
    DictionaryScreen.getResultCache(task.owner).nightMode = !"false".equals(split[10]);
    DictionaryScreen.getResultCache(task.owner).persistentHistory = !"false".equals(split[11]);
    DictionaryScreen.doSavePreferences(task.owner);
    DictionaryScreen.setDictId(task.owner, timestamp);
  }
}
