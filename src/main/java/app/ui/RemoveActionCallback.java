/*
 * Deletes the chosen action from the current options and stores the result in the selection list
 * picked by the parent's flags. It then encodes the selection into the cache entry and reopens the
 * dictionary chooser, also after dismissal.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Arrays;

class RemoveActionCallback implements Listeners.IntCallback {

    final ActionItemCallback parent;

    RemoveActionCallback(ActionItemCallback v) {
        parent = v;
    }

    @Override
    public void onIndex(int index) {
        if (index != -1) {
            ArrayList<DictionaryScreen.ChooserOption> arr = new ArrayList<>(Arrays.asList(parent.currentOptions));
            // index is an int, so ArrayList.remove removes by position, matching the order of the
            // labels shown from currentOptions.
            arr.remove(index);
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
        DictionaryScreen.openDictChooser(parent.owner, parent.key, parent.entry, parent.secondary, parent.tertiary);
    }
}
