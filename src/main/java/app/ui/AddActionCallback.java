/*
 * Appends the action chosen from the full action list to the current options and stores the result
 * in the selection list picked by the parent's flags. It then encodes the selection back into the
 * cache entry and reopens the dictionary chooser.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Arrays;

class AddActionCallback implements Listeners.IntCallback {

    final ActionItemCallback parent;

    AddActionCallback(ActionItemCallback v) {
        parent = v;
    }

    @Override
    public void onIndex(int index) {
        if (index != -1) {
            // Copies the parent's array, so currentOptions itself stays unchanged.
            ArrayList<DictionaryScreen.ChooserOption> arr = new ArrayList<>(Arrays.asList(parent.currentOptions));
            arr.add(DictionaryScreen.allItems[index]);
            DictionaryScreen.ChooserOption[] newArr = DictionaryScreen.ChooserOption.removeNone(arr);
            if (parent.tertiary) {
                parent.selection.tertiaryOptions = newArr;
            } else if (parent.secondary) {
                parent.selection.secondaryOptions = newArr;
            } else {
                parent.selection.primaryOptions = newArr;
            }
            parent.entry.value = DictionaryScreen.ChooserSelection.encode(parent.selection);
            DictionaryScreen.CacheEntry.addToolbarOption(parent.entry, DictionaryScreen.moreMenuAction);
            DictionaryScreen.runDeferredV7(parent.owner);
        }
        // Runs on dismissal too, so the user always returns to the chooser.
        DictionaryScreen.openDictChooser(parent.owner, parent.key, parent.entry, parent.secondary, parent.tertiary);
    }
}
