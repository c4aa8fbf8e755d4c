package app.ui;

import app.disk.DiskList;

/** Shows the entries read without a query. */
class SearchResultsCallback implements DiskList.ResultCallback {

    final SearchTask task;

    /** Constructor. */
    SearchResultsCallback(SearchTask task) {
        this.task = task;
    }

    public void onResult(DiskList.Entry[] entries, int[] titles) {
        // Passes a null query because these entries come from a plain read, not a search.
        DictionaryScreen.refreshSelection(task.screen, entries, titles, null);
    }

}
