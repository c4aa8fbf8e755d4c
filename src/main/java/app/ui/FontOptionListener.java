/*
 * Dispatches a pick from the fonts menu that FontsMenuRunnable builds. An index inside the action
 * items opens a second chooser for that item, for families or for sizes depending on the item's
 * key. The index just past the items is the defaults entry that FontsMenuRunnable appends last.
 * Index -1 returns to the customize menu.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Arrays;

class FontOptionListener implements Listeners.IntCallback {
  final FontsMenuRunnable menu;

  FontOptionListener(FontsMenuRunnable menu) {
    this.menu = menu;
  }

  @Override
  public void onIndex(int which) {
    if (which != -1) {
      if (which < DictionaryScreen.getActionItems(menu.screen).length) {
        DictionaryScreen.ActionItem item = DictionaryScreen.getActionItems(menu.screen)[which];
        // Only the keys PageFontFamily and PageFontSize open a chooser; for any other key nothing
        // is queued and no menu is reopened.
        if ("PageFontFamily".equals(item.key)) {
          String[] families = new String[]{"Serif", "Sans-Serif", "Monospace", "Cursive", "Fantasy", "system-ui"};
          // The labels are the families plus two extra entries, so the family listener's manual
          // and default indices are families.length and families.length + 1.
          ArrayList<String> familyLabels = new ArrayList<String>(Arrays.asList(families));
          familyLabels.add(menu.screen.getString("fonts_enter_html_font_family"));
          familyLabels.add(menu.screen.getString("fonts_default"));
          String[] labels = familyLabels.toArray(new String[0]);
          menu.screen.enqueueChooser(new FontFamilyChoiceListener(FontOptionListener.this, families, item, labels),
                  menu.screen.getString("fonts_font_family_title"), labels);
        }
        if ("PageFontSize".equals(item.key)) {
          ArrayList<String> sizeLabels = new ArrayList<String>();
          // Sizes 9 to 24 inclusive give 16 labels at indices 0 to 15; FontSizeChoiceListener
          // depends on this count for its fixed indices 16 and 17.
          for (int size = 9; size <= 24; size++) {
            sizeLabels.add(String.valueOf(size));
          }
          sizeLabels.add(menu.screen.getString("fonts_enter_html_font_size"));
          sizeLabels.add(menu.screen.getString("fonts_default"));
          String[] labels = sizeLabels.toArray(new String[0]);
          menu.screen.enqueueChooser(new FontSizeChoiceListener(FontOptionListener.this, item, labels),
                  menu.screen.getString("fonts_font_size_title"), labels);
        }
      }
      if (which == DictionaryScreen.getActionItems(menu.screen).length) {
        // Saves the customizations, reports the reset through showError and goes back to the
        // customize menu.
        DictionaryScreen.doSaveCustomizations(menu.screen, 4);
        menu.screen.showError(menu.screen.getString("fonts_defaults_message"));
        menu.screen.showCustomizeMenu();
      }
    } else {
      menu.screen.showCustomizeMenu();
    }
  }
}
