/*
 * Runs on the UI thread for a BookmarksAddTask and shows the formatted "bookmarks_added" string,
 * filled with the task's bookmark, through showError.
 */
package app.ui;

class BookmarksAddedNotifier implements Runnable {
  final BookmarksAddTask task;

  public void run() {
    DictionaryScreen dictionaryScreen = task.screen;
    dictionaryScreen.showError(dictionaryScreen.getFormattedString("bookmarks_added", -1, task.bookmark));
  }

  BookmarksAddedNotifier(BookmarksAddTask addTask) {
    task = addTask;
  }
}
