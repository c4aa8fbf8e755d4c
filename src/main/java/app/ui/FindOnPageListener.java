/*
 * Takes the find-on-page text and ignores null or blank input. It records a new request id, clears
 * earlier find results and schedules FindOnPageStart 1000 ms later with the trimmed text.
 */
package app.ui;

import app.ui.Listeners.StringCallback;

class FindOnPageListener implements StringCallback {
  final DictionaryScreen screen;

  public void onResult(String input) {
    if (input == null) {
      return;
    }
    input = input.trim();
    // Input made only of whitespace is empty after trimming and is ignored.
    if (input.length() == 0) {
      return;
    }

    long requestId = screen.nextRandomLong();
    DictionaryScreen.setLastTime2(screen, requestId);

    screen.host.clearFind();

    screen.runDelayed(new FindOnPageStart(this, input, requestId), 1000);
  }

  FindOnPageListener(DictionaryScreen screen) {
    this.screen = screen;
  }
}
