/*
 * Handles the choice made in a dictionary action menu. Entries below baseIndex reopen the
 * dictionary chooser, and the three entries from baseIndex on add an action, remove an action or
 * reset the list. The add and remove choosers get this callback as their parent and read its key,
 * entry, flags, options and selection from it.
 */
package app.ui;

class ActionItemCallback implements Listeners.IntCallback {

    final DictionaryScreen owner;
    /**
     * First menu position after the chooser rows. For example, with baseIndex 3, indexes 0 to 2
     * reopen the chooser, 3 adds, 4 removes and 5 resets.
     */
    final int baseIndex;
    final String key;
    final DictionaryScreen.CacheEntry entry;
    /**
     * Together with tertiary, this picks which option list of selection the add and remove
     * callbacks overwrite; tertiary wins when both are set.
     */
    final boolean secondary;
    final boolean tertiary;
    final DictionaryScreen.ChooserOption[] currentOptions;
    final DictionaryScreen.ChooserSelection selection;

    ActionItemCallback(DictionaryScreen screen, int baseIndex, String key, DictionaryScreen.CacheEntry entry, boolean secondary, boolean tertiary, DictionaryScreen.ChooserOption[] currentOptions, DictionaryScreen.ChooserSelection selection) {
        owner = screen;
        this.baseIndex = baseIndex;
        this.key = key;
        this.entry = entry;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.currentOptions = currentOptions;
        this.selection = selection;
    }

    @Override
    public void onIndex(int index) {
        // -1 means the menu was dismissed, which returns to the action customization screen.
        if (index != -1) {
            if (index < baseIndex) {
                DictionaryScreen.openDictChooser(owner, key, entry, secondary, tertiary);
            }
            if (index == baseIndex) {
                owner.enqueueChooser(new AddActionCallback(this), owner.getString("actions_add_action_title"), DictionaryScreen.ChooserOption.getLabels(DictionaryScreen.allItems));
            }
            if (index == baseIndex + 1) {
                owner.enqueueChooser(new RemoveActionCallback(this), owner.getString("actions_remove_action_title"), DictionaryScreen.ChooserOption.getLabels(currentOptions));
            }
            if (index == baseIndex + 2) {
                entry.value = "";
                DictionaryScreen.runDeferredV7(owner);
                DictionaryScreen.customizeActions(owner);
                return;
            }
            return;
        }
        DictionaryScreen.customizeActions(owner);
    }
}
