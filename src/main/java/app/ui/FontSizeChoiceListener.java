/*
 * Applies a pick from the font-size chooser. The first 16 labels are sizes that are stored as the
 * item's value; after them come the manual-entry label and the default label.
 */
package app.ui;

class FontSizeChoiceListener implements Listeners.IntCallback {
  final FontOptionListener option;
  final DictionaryScreen.ActionItem item;
  final String[] sizeLabels;

  FontSizeChoiceListener(FontOptionListener option, DictionaryScreen.ActionItem item,
                         String[] sizeLabels) {
    this.option = option;
    this.item = item;
    this.sizeLabels = sizeLabels;
  }

  @Override
  public void onIndex(int which) {
    if (which != -1) {
      // These constants must match the label list in FontOptionListener: 16 sizes, then two extra
      // labels. For example, index 3 stores "12", because the list starts at 9.
      int manualIndex = 16;
      int defaultIndex = 17;
      if (which < 16) {
        item.value = sizeLabels[which];
        DictionaryScreen.runDeferredV7(option.menu.screen);
        DictionaryScreen.customizeFonts(option.menu.screen);
      }
      if (which == manualIndex) {
        // FontSizeInputListener reopens the fonts menu after the input.
        option.menu.screen.queueDialog(new FontSizeInputListener(FontSizeChoiceListener.this), item.name,
                option.menu.screen.getString("fonts_enter_html_font_size_prompt"));
      }
      if (which == defaultIndex) {
        item.value = "";
        DictionaryScreen.runDeferredV7(option.menu.screen);
        DictionaryScreen.customizeFonts(option.menu.screen);
      }
    } else {
      // Index -1 leaves the value unchanged.
      DictionaryScreen.customizeFonts(option.menu.screen);
    }
  }
}
