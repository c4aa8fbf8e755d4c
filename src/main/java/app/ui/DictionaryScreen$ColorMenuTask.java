/*
 * Builds and shows the main color menu. It has one item per extra button, labelled with the
 * button's name and, when a value is set, that value's translated name in parentheses. The presets
 * and defaults items follow.
 */
package app.ui;

import java.util.ArrayList;

class ColorMenuTask implements Runnable {
    final DictionaryScreen screen;

    ColorMenuTask(DictionaryScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        ArrayList<String> items = new ArrayList<>();
        for (DictionaryScreen.ButtonEntry entry : screen.getExtras()) {
            String itemText = entry.name;
            // An empty value adds no suffix, so the item is just the button name.
            if (entry.value.length() != 0) {
                itemText += " (" + DictionaryScreen.LabeledChoice.lookupTranslation(screen.getFileEntries(), entry.value) + ")";
            }
            items.add(itemText);
        }
        items.add(screen.getString("colors_preset_themes"));
        items.add(screen.getString("colors_defaults"));
        screen.enqueueChooser(new ColorMenuListener(this), screen.getString("colors_title"), items.toArray(new String[0]));
    }
}
