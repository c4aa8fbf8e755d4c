package app.ui;

import app.dict2.FieldEntry;
import util.Strings;

import java.util.List;

// Runs find on page after a delay.
class FindOnPageRun implements Runnable {
  final FindOnPageStart start;

  @Override
  public void run() {
    DictionaryScreen screen = start.listener.screen;
    // Old marks are cleared, then every back-history entry is searched with its position i.
    DictionaryScreen.clearFindMarks(screen);
    int i = 0;
    while (true) {
      // The list is fetched again on each pass, so the size check sees changes.
      List backHistory = DictionaryScreen.getHistory(screen);
      if (i >= backHistory.size()) {
        break;
      }
      FieldEntry fieldEntry = (FieldEntry) DictionaryScreen.getHistory(screen).get(i);
      DictionaryScreen.runDisplayScript(screen,
              "findOnPage('" + Strings.escapeJs(fieldEntry.reading) + "'," + i + ",'" + Strings.escapeJs(start.query) + "');");
      i++;
    }
    // After the pass, the find flag (busy3) is set and the dict id is set to this request's id.
    DictionaryScreen.endFindPass(screen);
    DictionaryScreen.setBusy3(screen, true);
    DictionaryScreen.setDictId(start.listener.screen, start.requestId);
  }

  FindOnPageRun(FindOnPageStart findOnPageStart) {
    this.start = findOnPageStart;
  }
}
