/*
 * Applies full-text search results on the UI thread. When there are suggestions, it stores the
 * suggestions, file names and profile names on the screen and picks what to display by whether any
 * file names came back. With no suggestions, it reports the query as not found.
 */
package app.ui;

class FullTextResultTask implements Runnable {
    final FullTextListener listener;
    final String[] suggestions;
    final String[] fileNames;
    final String[] profileNames;
    final String foundMessage;
    final String notFoundMessage;

    FullTextResultTask(FullTextListener listener, String[] suggestions, String[] fileNames, String[] profileNames, String foundMessage, String notFoundMessage) {
        this.listener = listener;
        this.suggestions = suggestions;
        this.fileNames = fileNames;
        this.profileNames = profileNames;
        this.foundMessage = foundMessage;
        this.notFoundMessage = notFoundMessage;
    }

    @Override
    public void run() {
        if (suggestions.length != 0) {
            // Non-empty file names select the cached-files list and the found message. Otherwise
            // the cache store items and the not-found message are used.
            boolean useTitles = fileNames.length != 0;
            listener.screen.setBusy(useTitles);
            listener.screen.setSuggestions(suggestions);
            listener.screen.setFileNames(fileNames);
            listener.screen.setProfileNames(profileNames);
            listener.screen.showSuggestions(useTitles ? listener.screen.getCachedFiles() : listener.screen.getCacheStoreItems());
            listener.screen.showError(useTitles ? foundMessage : notFoundMessage);
            return;
        }
        listener.screen.showError(listener.screen.getFormattedString("full_text_not_found", -1, listener.query));
    }
}
