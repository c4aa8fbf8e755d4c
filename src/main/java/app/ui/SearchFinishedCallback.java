/*
 * Completion of a query search: hides the progress display and shows the blank message when no
 * entries came back. Otherwise it refreshes the selection with the entries, the titles and the
 * task's query.
 */
package app.ui;

import app.disk.DiskList;

/** Task completion. */
class SearchFinishedCallback implements DiskList.ResultCallback {

    final SearchTask task;

    /** Constructor. */
    SearchFinishedCallback(SearchTask task) {
        this.task = task;
    }

    public void onResult(DiskList.Entry[] entries, int[] titles) {
        task.screen.hideProgress();
        if (entries.length == 0) {
            task.screen.showError(DictionaryScreen.blankMessage);
            return;
        }
        DictionaryScreen.refreshSelection(task.screen, entries, titles, task.query);
    }

}
