/*
 * Handles a pick from a link's menu. The chosen item's text is compared with the open and remove
 * labels: open follows the link, remove drops the action's text from the host, and -1 does
 * nothing.
 */
package app.ui;

import app.ui.Listeners.IntCallback;

class SelectionMenuListener implements IntCallback {
  final LinkOpenAction menu;
  final String[] items;
  final String openLabel;
  final String link;
  final String removeLabel;

  @Override
  public void onIndex(int index) {
    if (index == -1) {
      return;
    }
    String item = items[index];
    // Matching is by label text rather than by position, so the order of the menu items does not
    // matter.
    if (openLabel.equals(item)) {
      menu.screen.openLink(link);
    }
    if (removeLabel.equals(item)) {
      menu.screen.host.remove(menu.text);
    }
  }

  SelectionMenuListener(
          LinkOpenAction linkOpenAction,
          String[] strArr,
          String str,
          String str2,
          String str3) {
    this.menu = linkOpenAction;
    this.items = strArr;
    this.openLabel = str;
    this.link = str2;
    this.removeLabel = str3;
  }
}
