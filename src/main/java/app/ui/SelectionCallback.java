/*
 * Splits the rows picked in the export chooser into dictionary ids and file names, then passes
 * both lists to runFuzzyCallback. With selected = 2 and rows {0, 3}, ids[0] joins the id list and
 * dictionaryFiles[1] joins the name list.
 */
package app.ui;

import app.ui.Listeners.IntArrayCallback;
import java.util.ArrayList;

class SelectionCallback implements IntArrayCallback {

    final OptionMenuListener listener;

    final int selected;

    final long[] ids;

    SelectionCallback(OptionMenuListener listener, int selected, long[] ids) {
        this.listener = listener;
        this.selected = selected;
        this.ids = ids;
    }

    @Override
    public void onValues(int[] indices) {
        // A null or empty pick does nothing; each list keeps the order in which rows arrive.
        if (indices != null && indices.length != 0) {
            ArrayList dictIds = new ArrayList(indices.length);
            ArrayList names = new ArrayList(indices.length);
            for (int index : indices) {
                // Dictionaries come first, Hunspell entries follow them
                if (index < selected) {
                    dictIds.add(ids[index]);
                } else {
                    names.add(DictionaryScreen.currentResults(listener.screen).dictionaryFiles[index - selected]);
                }
            }
            DictionaryScreen.runFuzzyCallback(listener.screen, dictIds, names);
        }
    }
}
