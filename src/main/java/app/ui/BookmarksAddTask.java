/*
 * Hops from run onto the UI thread through runOnUi, where BookmarksAddedNotifier reports this
 * task's bookmark as added.
 */
package app.ui;

class BookmarksAddTask implements Runnable {
  final DictionaryScreen screen;
  final String bookmark;

  public void run() {
    screen.runOnUi(new BookmarksAddedNotifier(this));
  }

  BookmarksAddTask(DictionaryScreen dictionaryScreen, String bookmark2) {
    this.screen = dictionaryScreen;
    this.bookmark = bookmark2;
  }
}
