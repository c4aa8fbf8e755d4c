/*
 * Handles a pick from the encoding list built by PropsPageBuilder. Cancel refreshes bookmarks. The
 * last item opens the full encoding chooser through EncodingChooser. Any other index writes that
 * encoding's charset into new props and applies them to the language entry at the task's index.
 */
package app.ui;

import app.ui.Listeners.IntCallback;
import app.dict.importer.BabylonImporter;
import app.dict2.DictionaryManager;
import app.disk.XmlDict;

class PropsEncodingListener implements IntCallback {
  final PropsPageBuilder builder;
  final String[] items;
  final BabylonImporter.Encoding[] encodings;

  @Override
  public void onIndex(int index) {
    // -1 means the chooser was dismissed.
    if (index == -1) {
      DictionaryScreen.updateBookmarks(builder.task.screen);
      return;
    }
    // The last item opens the list of all encodings.
    if (index == items.length - 1) {
      builder.task.screen.enqueueChooser(
            new EncodingChooser(this),
            builder.task.screen.getString("dict_props_all_encodings_title"),
            DictionaryScreen.getSharedNames());
      return;
    }

    // Items and encodings share indexes below the last item; with 10 encodings, indexes 0 to 9 map
    // to charsets and 10 opens the full list. Only the Encoding key is set.
    XmlDict props = DictionaryManager.newDictionaryProps();
    props.putStringValue("Encoding", encodings[index].charset);
    DictionaryScreen.updateLanguageEntry(builder.task.screen, builder.task.entryIndex, props);
  }

  PropsEncodingListener(
          PropsPageBuilder propsPageBuilder,
          String[] strArr,
          BabylonImporter.Encoding[] encodingArr) {
    builder = propsPageBuilder;
    items = strArr;
    encodings = encodingArr;
  }
}
