/*
 * Records this listener's key against the timestamp in the cache map; RemoveEntryRunnable later
 * removes entries by matching that value.
 */
package app.ui;

class PutTimestampRunnable implements Runnable {
  final PeerListener peer;
  final long timestamp;

  PutTimestampRunnable(PeerListener peer, long timestamp) {
    this.peer = peer;
    this.timestamp = timestamp;
  }

  @Override
  public void run() {
    DictionaryScreen.getCacheMap(peer.task.owner).put(peer.key, timestamp);
  }
}
