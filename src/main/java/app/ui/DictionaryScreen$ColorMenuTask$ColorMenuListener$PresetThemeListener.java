/*
 * Applies a preset theme. It first clears every extra button's value. Then, for each row of the
 * chosen table entry, it sets any button whose key equals the row's first column to the row's
 * second column.
 */
package app.ui;

class PresetThemeListener implements Listeners.IntCallback {
    final ColorMenuListener menu;

    PresetThemeListener(ColorMenuListener menu) {
        this.menu = menu;
    }

    @Override
    public void onIndex(int which) {
        if (which != -1) {
            for (DictionaryScreen.ButtonEntry button : menu.task.screen.getExtras()) {
                button.value = "";
            }
            // Buttons whose keys appear in no row of the preset keep the empty value set above.
            for (String[] entry : menu.task.screen.getTableEntries()[which].rows) {
                for (DictionaryScreen.ButtonEntry button : menu.task.screen.getExtras()) {
                    if (button.key.equals(entry[0])) {
                        button.value = entry[1];
                    }
                }
            }
            menu.task.screen.onColorsChanged();
            DictionaryScreen.clearPending(menu.task.screen);
        } else {
            menu.task.screen.operationFailureTitle();
        }
    }
}
