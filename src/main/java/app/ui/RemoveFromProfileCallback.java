/*
 * Removes the picked rows from the profile by sending one lookupAsync per row with the current
 * timestamp and that row's primary id. A random nonce is stored with setLastTime2 before the
 * requests go out and travels with the completion RemoveFromProfileDone. A null or empty pick
 * sends nothing.
 */
package app.ui;

import app.ui.Listeners.IntArrayCallback;

class RemoveFromProfileCallback implements IntArrayCallback {

    final OptionMenuListener listener;

    RemoveFromProfileCallback(OptionMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValues(int[] indices) {
        if (indices != null && indices.length != 0) {
            // The nonce is stored before any request is issued, so it is already set when a
            // completion could run.
            long nonce = listener.screen.nextRandomLong();
            DictionaryScreen.setLastTime2(listener.screen, nonce);
            for (int i = 0; i < indices.length; i++) {
                // Only the last request carries the completion callback
                DictionaryScreen.getJsBridge(listener.screen).lookupAsync(
                        DictionaryScreen.currentResults(listener.screen).timestamp,
                        DictionaryScreen.currentResults(listener.screen).primaryIds[indices[i]],
                        i != indices.length - 1 ? null : new RemoveFromProfileDone(this, nonce));
            }
        }
    }
}
