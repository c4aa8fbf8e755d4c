/*
 * Finishes a lookup. It shows the not-found text in POPUP_PANEL when nothing was found and no
 * entry was shown, then drops one cache entry for the id.
 */
package app.ui;

import java.util.Map;

class RemoveEntryRunnable implements Runnable {
  final PeerListener peer;
  final boolean found;
  final long id;

  RemoveEntryRunnable(PeerListener peer, boolean found, long id) {
    this.peer = peer;
    this.found = found;
    this.id = id;
  }

  @Override
  public void run() {
    if (!found && PeerListener.getCount(peer) == 0) {
      peer.task.owner.setEditorText("POPUP_PANEL", peer.task.owner.getNotFoundMessage(peer.path, false, true));
    }
    // remove the first cache entry whose value is this id
    Long key = null;
    for (Map.Entry<Long, Long> entry : DictionaryScreen.getCacheMap(peer.task.owner).entrySet()) {
      // The Long value is unboxed to compare with the primitive id, so the comparison is numeric,
      // not by reference.
      if (entry.getValue() == id) {
        key = entry.getKey();
        break;
      }
    }
    // Removal happens after the loop, because removing inside a for-each over entrySet can throw
    // ConcurrentModificationException.
    if (key != null) {
      DictionaryScreen.getCacheMap(peer.task.owner).remove(key);
    }
  }
}
