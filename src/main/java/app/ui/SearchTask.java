/*
 * Lists or searches the given file, depending on whether a query is present. With no query it
 * reads entries using the screen's pending count and 25, and shows them through
 * SearchResultsCallback. With a query it shows progress and a searching message, then runs
 * DiskList.append, which reports to SearchFinishedCallback.
 */
package app.ui;

import app.disk.DiskList;
import app.files.ProgressTask;

import java.io.File;

/** Reads the entries of a file, searching for the query when one is given. */
class SearchTask implements Runnable {

    final DictionaryScreen screen;
    final String query;
    final File file;

    /** Constructor. */
    SearchTask(DictionaryScreen screen, String query, File file) {
        this.screen = screen;
        this.query = query;
        this.file = file;
    }

    public void run() {
        // Only null selects the listing path; an empty string still goes through the search.
        if (query == null) {
            DiskList.readEntries(file, DictionaryScreen.getPendingCount(screen), 25, new SearchResultsCallback(this));
            return;
        }
        final ProgressTask progress = new ProgressTask();
        screen.beginLoadingEntry(progress);
        screen.showMessage(screen.getString("bookmarks_searching"), -1);
        DiskList.append(file, query, 25, new SearchFinishedCallback(this), progress);
    }

}
