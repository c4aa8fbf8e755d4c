/*
 * Applies a pick from the font-family chooser that FontOptionListener builds. Indices below
 * families.length store the matching label, the next index asks for a typed family, and the one
 * after that resets the value to empty.
 */
package app.ui;

class FontFamilyChoiceListener implements Listeners.IntCallback {
  final FontOptionListener option;
  final String[] families;
  final DictionaryScreen.ActionItem item;
  final String[] labels;

  FontFamilyChoiceListener(FontOptionListener option, String[] families,
                           DictionaryScreen.ActionItem item, String[] labels) {
    this.option = option;
    this.families = families;
    this.item = item;
    this.labels = labels;
  }

  @Override
  public void onIndex(int which) {
    if (which != -1) {
      // With the six families that FontOptionListener passes, manual entry is index 6 and default
      // is index 7, matching the two labels appended after the families.
      int manualIndex = families.length;
      int defaultIndex = families.length + 1;
      if (which < families.length) {
        item.value = labels[which];
        DictionaryScreen.runDeferredV7(option.menu.screen);
        DictionaryScreen.customizeFonts(option.menu.screen);
      }
      if (which == manualIndex) {
        // The fonts menu is not reopened here. FontFamilyInputListener reopens it after the input.
        option.menu.screen.queueDialog(new FontFamilyInputListener(FontFamilyChoiceListener.this), item.name,
                option.menu.screen.getString("fonts_enter_html_font_family_prompt"));
      }
      if (which == defaultIndex) {
        item.value = "";
        DictionaryScreen.runDeferredV7(option.menu.screen);
        DictionaryScreen.customizeFonts(option.menu.screen);
      }
    } else {
      // Index -1 only calls customizeFonts and leaves the item's value unchanged.
      DictionaryScreen.customizeFonts(option.menu.screen);
    }
  }
}
