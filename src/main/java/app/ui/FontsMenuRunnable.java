/*
 * Builds the fonts menu labels, one per action item plus a final defaults entry, and queues a
 * chooser whose picks go to FontOptionListener.
 */
package app.ui;

import java.util.ArrayList;

class FontsMenuRunnable implements Runnable {
  final DictionaryScreen screen;

  FontsMenuRunnable(DictionaryScreen screen) {
    this.screen = screen;
  }

  @Override
  public void run() {
    ArrayList<String> labels = new ArrayList<String>();
    for (DictionaryScreen.ActionItem item : DictionaryScreen.getActionItems(screen)) {
      // A non-empty value is shown in parentheses: name Size with value 14 gives "Size (14)". The
      // value must not be null.
      labels.add(item.name + (item.value.length() != 0 ? " (" + item.value + ")" : ""));
    }
    labels.add(screen.getString("fonts_defaults"));
    String[] labelArray = labels.toArray(new String[0]);
    screen.enqueueChooser(new FontOptionListener(FontsMenuRunnable.this), screen.getString("fonts_title"), labelArray);
  }
}
