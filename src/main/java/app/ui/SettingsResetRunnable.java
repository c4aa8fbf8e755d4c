/*
 * Replaces the settings with ones built from an empty XmlDict while keeping the language, then
 * saves them, sets the dict id and schedules the confirmation message.
 */
package app.ui;

import app.disk.XmlDict;

class SettingsResetRunnable implements Runnable {
  final WebCommandTask task;
  final long timestamp;

  SettingsResetRunnable(WebCommandTask task, long timestamp) {
    this.task = task;
    this.timestamp = timestamp;
  }

  @Override
  public void run() {
    DictionaryScreen.runLinkAction(task.owner);
    // The language is read before the settings object is replaced, so the previous value carries
    // over to the new one.
    String language = DictionaryScreen.getResultCache(task.owner).language;
    DictionaryScreen.setResultCache(task.owner, new Settings(new XmlDict()));
    DictionaryScreen.getResultCache(task.owner).language = language;
    DictionaryScreen.dialogs.onEvent("settingsReset");
    DictionaryScreen.doSavePreferences(task.owner);
    DictionaryScreen.setDictId(task.owner, timestamp);
    task.owner.runDelayed(new SettingsDefaultToastRunnable(SettingsResetRunnable.this), 1000L);
  }
}
