/*
 * Shows the all-settings-default message through showError; SettingsResetRunnable schedules it one
 * second after a reset.
 */
package app.ui;

class SettingsDefaultToastRunnable implements Runnable {
  final SettingsResetRunnable reset;

  SettingsDefaultToastRunnable(SettingsResetRunnable reset) {
    this.reset = reset;
  }

  @Override
  public void run() {
    reset.task.owner.showError(reset.task.owner.getString("settings_all_settings_default"));
  }
}
