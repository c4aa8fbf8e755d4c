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
    // Maps the key to this value. RemoveEntryRunnable later removes entries by value.
    DictionaryScreen.getCache(peer.task.screen).put(peer.key, timestamp);
  }
}
