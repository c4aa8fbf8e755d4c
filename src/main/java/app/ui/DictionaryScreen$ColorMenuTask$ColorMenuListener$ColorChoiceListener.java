/*
 * Handles a pick from the per-button color list. That list holds the screen's file entries
 * followed by two fixed items: custom input, then default.
 */
package app.ui;

class ColorChoiceListener implements Listeners.IntCallback {
    final ColorMenuListener menu;
    final DictionaryScreen.ButtonEntry button;

    ColorChoiceListener(ColorMenuListener menu, DictionaryScreen.ButtonEntry button) {
        this.menu = menu;
        this.button = button;
    }

    @Override
    public void onIndex(int which) {
        if (which != -1) {
            int length = menu.task.screen.getFileEntries().length;
            // An index below the entry count copies that entry's key into the button value.
            if (which < length) {
                button.value = menu.task.screen.getFileEntries()[which].key;
                menu.task.screen.onColorsChanged();
                menu.task.screen.operationFailureTitle();
            }
            // One past the entries (for example index 5 of 5 entries) opens a text prompt, and
            // ColorInputListener finishes the flow from there.
            if (which == length) {
                menu.task.screen.queueDialog(new ColorInputListener(this), button.name, menu.task.screen.getString("colors_enter_html_color_prompt"));
            }
            // Two past the entries clears the value, so the main menu shows the button with no
            // color suffix.
            if (which == length + 1) {
                button.value = "";
                menu.task.screen.onColorsChanged();
                menu.task.screen.operationFailureTitle();
            }
        } else {
            // -1 means nothing was chosen.
            menu.task.screen.operationFailureTitle();
        }
    }
}
