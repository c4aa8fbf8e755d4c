/*
 * Receives the output folder chosen for export and asks the JS bridge for the files of the
 * selected dictionaries; ExportSelectionCallback then merges them with the Hunspell files. A null
 * file means the chooser was dismissed, and nothing happens.
 */
package app.ui;

import app.engine.callbacks.FileCallback;
import org.apache.commons.lang3.ArrayUtils;

import java.io.File;
import java.util.ArrayList;

class ExportChooserListener implements FileCallback {
  final DictionaryScreen screen;
  final ArrayList dictIds;
  final ArrayList hunspellFiles;

  @Override
  public void onFile(File file) {
    if (file == null) {
      return;
    }
    // A new random request id is stored on the screen and passed along; the export later uses it
    // for its loading state and its final dict id.
    long requestId = screen.nextRandomLong();
    DictionaryScreen.setLastTime2(screen, requestId);
    int i = dictIds.size();
    // For example, 2 dictionaries and 1 Hunspell file give total 3, and the first 2 slots are
    // dictionary files.
    int total = dictIds.size() + hunspellFiles.size();
    DictionaryScreen.getJsBridge(screen).getDictionaryFilesAsync(
            new ExportSelectionCallback(this, total, i, requestId, file),
            ArrayUtils.toPrimitive((Long[]) dictIds.toArray(new Long[0])));
  }

  ExportChooserListener(
          DictionaryScreen dictionaryScreen, ArrayList arrayList, ArrayList arrayList2) {
    this.screen = dictionaryScreen;
    this.dictIds = arrayList;
    this.hunspellFiles = arrayList2;
  }
}
