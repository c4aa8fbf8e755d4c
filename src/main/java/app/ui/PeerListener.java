/*
 * Receives engine events for one lookup and passes each one to runOnUi as a runnable that holds
 * this listener. Title and count are shared across those runnables through the static accessors.
 * ShowPopupRunnable sets the title on the first entry and counts the entries. RemoveEntryRunnable
 * reads the count to decide whether to show the not-found text.
 */
package app.ui;

import app.dict2.FieldEntry;
import app.engine.callbacks.EngineEventListener;

class PeerListener implements EngineEventListener {
  final WebCommandTask task;
  final long key;
  final String path;
  private String title;
  private int count;

  PeerListener(WebCommandTask task, long key, String path) {
    this.task = task;
    this.key = key;
    this.path = path;
    title = null;
    count = 0;
  }

  @Override
  public void postDelayed(long delayMs, Runnable action) {
    // The delay value is stored twice: directly through setLastTime2, and under this listener's
    // key in the cache map once PutTimestampRunnable runs.
    DictionaryScreen.setLastTime2(task.owner, delayMs);
    task.owner.runOnUi(new PutTimestampRunnable(PeerListener.this, delayMs));
  }

  @Override
  public void onProgress(int done, int total) {
  }

  @Override
  public void onCompleted(long id, boolean found) {
    task.owner.runOnUi(new RemoveEntryRunnable(PeerListener.this, found, id));
    // setDictId runs right away, while RemoveEntryRunnable runs later through runOnUi.
    DictionaryScreen.setDictId(task.owner, id);
  }

  @Override
  public void onResult(FieldEntry entry) {
    task.owner.runOnUi(new ShowPopupRunnable(PeerListener.this, entry));
  }

  static int getCount(PeerListener listener) {
    return listener.count;
  }

  static String getTitle(PeerListener listener) {
    return listener.title;
  }

  static void setCount(PeerListener listener, int value) {
    listener.count = value;
  }

  static void setTitle(PeerListener listener, String value) {
    listener.title = value;
  }
}
