/*
 * Final step of the delete confirmation. When the user accepts, it shows the loading state,
 * records a fresh random timestamp on the screen and starts DeleteFilesTask through TaskRunner
 * with that timestamp; a refusal does nothing.
 */
package app.ui;

import util.TaskRunner;

/** Starts the deletion once the user confirmed it. */
class DeleteConfirmCallback implements Listeners.BooleanCallback {

    final DeleteSelectionAction selection;
    final boolean single;
    final boolean singleDirectory;
    final String singleName;

    /** Constructor. */
    DeleteConfirmCallback(DeleteSelectionAction selection, boolean single, boolean singleDirectory, String singleName) {
        this.selection = selection;
        this.single = single;
        this.singleDirectory = singleDirectory;
        this.singleName = singleName;
    }

    public void onToggle(boolean value) {
        if (value) {
            selection.listener.menu.screen.host.setLoading(true);
            // The same value is stored on the screen and carried by the task, which
            // DeleteDoneMessage later passes to setDictId.
            final long timestamp = selection.listener.menu.screen.nextRandomLong();
            DictionaryScreen.setLastTime2(selection.listener.menu.screen, timestamp);
            TaskRunner.start(new DeleteFilesTask(this, timestamp), "Delete Files");
        }
    }

}
