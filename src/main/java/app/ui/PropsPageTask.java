/*
 * Carries the inputs of a dictionary properties page and runs PropsPageBuilder with them at once.
 * Outside encoding mode, it also registers the builder as the screen's on-load action. langs
 * supplies the default from and to languages when sourceLang or targetLang is null, and editable
 * chooses the save or continue label.
 */
package app.ui;

import java.io.File;

// Loads properties.
class PropsPageTask implements Runnable {

  final DictionaryScreen screen;
  final boolean encodingMode;
  final int entryIndex;
  final String dictName;
  final String dictDescription;
  final File dictFile;
  final String sourceLang;
  final String[] langs;
  final String targetLang;
  final boolean editable;

  public void run() {
    Runnable propsPageBuilder = new PropsPageBuilder(this);
    // Encoding mode only shows a chooser, so no on-load action is registered for it.
    if (!encodingMode) {
      DictionaryScreen.setOnLoadAction(screen, propsPageBuilder);
    }
    propsPageBuilder.run();
  }

  PropsPageTask(
          DictionaryScreen screen,
          boolean encodingMode,
          int index,
          String dictName,
          String description,
          File file,
          String sourceLang,
          String[] langs,
          String targetLang,
          boolean editable) {
    this.screen = screen;
    this.encodingMode = encodingMode;
    this.entryIndex = index;
    this.dictName = dictName;
    this.dictDescription = description;
    this.dictFile = file;
    this.sourceLang = sourceLang;
    this.langs = langs;
    this.targetLang = targetLang;
    this.editable = editable;
  }
}
