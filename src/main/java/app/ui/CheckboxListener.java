/*
 * Removes the action's text from the screen's host when the checkbox is switched on; switching it
 * off does nothing.
 */
package app.ui;

import app.ui.Listeners.BooleanCallback;

class CheckboxListener implements BooleanCallback {
  final LinkOpenAction menu;

  @Override
  public void onToggle(boolean checked) {
    if (checked) {
      menu.screen.host.remove(menu.text);
    }
  }

  CheckboxListener(LinkOpenAction linkOpenAction) {
    this.menu = linkOpenAction;
  }
}
