/*
 * Second step of find on page, scheduled by FindOnPageListener. It shows the searching text
 * through showError, then schedules FindOnPageRun a further 1000 ms later with the trimmed query
 * and the request id.
 */
package app.ui;

// Shows the searching message, then runs the search after a delay.
class FindOnPageStart implements Runnable {
  final FindOnPageListener listener;
  final String query;
  final long requestId;

  @Override
  public void run() {
    DictionaryScreen dictionaryScreen = listener.screen;
    dictionaryScreen.showError(dictionaryScreen.getString("find_on_page_searching"));

    listener.screen.runDelayed(new FindOnPageRun(this), 1000);
  }

  FindOnPageStart(FindOnPageListener listener, String query, long requestId) {
    this.listener = listener;
    this.query = query;
    this.requestId = requestId;
  }
}
