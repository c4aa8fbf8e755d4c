/*
 * Takes the rows picked in the permanent-delete chooser and queues a confirmation that states how
 * many were picked. The DeletePermanentlyConfirm it creates reads back this object's ids, counter
 * and selected when the deletion actually runs.
 */
package app.ui;

import app.ui.Listeners.IntArrayCallback;
import util.DeleteCounter;

class DeletePermanentlyCallback implements IntArrayCallback {

    final OptionMenuListener listener;

    final DeleteCounter counter;

    final long[] ids;

    final int selected;

    DeletePermanentlyCallback(OptionMenuListener listener, DeleteCounter counter, long[] ids, int selected) {
        this.listener = listener;
        this.counter = counter;
        this.ids = ids;
        this.selected = selected;
    }

    @Override
    public void onValues(int[] indices) {
        // A null or empty pick queues nothing.
        if (indices != null && indices.length != 0) {
            listener.screen.enqueueApproval(new DeletePermanentlyConfirm(this, indices), DictionaryScreen.optionDeletePermanently,
                    listener.screen.getFormattedString("option_delete_permanently_delete_confirm_message", -1,
                            indices.length));
        }
    }
}
