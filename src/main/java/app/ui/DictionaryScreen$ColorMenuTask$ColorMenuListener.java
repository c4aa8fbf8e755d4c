/*
 * Dispatches a pick from the main color menu, whose items are the extra buttons followed by
 * presets and defaults. A button opens a per-button list built from the file entries plus two
 * fixed items. Presets opens a list of table entry names. Defaults resets the colors, shows a
 * message and returns to the customize menu.
 */
package app.ui;

import java.util.ArrayList;

class ColorMenuListener implements Listeners.IntCallback {
    final ColorMenuTask task;

    ColorMenuListener(ColorMenuTask task) {
        this.task = task;
    }

    @Override
    public void onIndex(int which) {
        if (which != -1) {
            // With 3 buttons, indexes 0 to 2 pick a button, 3 opens presets and 4 restores
            // defaults.
            if (which < task.screen.getExtras().length) {
                DictionaryScreen.ButtonEntry picked = task.screen.getExtras()[which];
                ArrayList<String> items = new ArrayList<>();
                for (DictionaryScreen.ColorOption entry : task.screen.getFileEntries()) {
                    items.add(entry.translated);
                }
                // These two items must stay last and in this order, because ColorChoiceListener
                // maps them to indexes length and length+1.
                items.add(task.screen.getString("colors_enter_html_color"));
                items.add(task.screen.getString("colors_default"));
                task.screen.enqueueChooser(
                        new ColorChoiceListener(this, picked),
                        picked.name,
                        items.toArray(new String[0])
                );
            }
            if (which == task.screen.getExtras().length) {
                ArrayList<String> items = new ArrayList<>();
                for (DictionaryScreen.NamedSet set : task.screen.getTableEntries()) {
                    items.add(set.name);
                }
                task.screen.enqueueChooser(new PresetThemeListener(this), task.screen.getString("colors_preset_themes_title"), items.toArray(new String[0]));
            }
            if (which == task.screen.getExtras().length + 1) {
                task.screen.resetColors(2);
                task.screen.showError(task.screen.getString("colors_defaults_message"));
                task.screen.showCustomizeMenu();
            }
        } else {
            task.screen.showCustomizeMenu();
        }
    }
}
