/*
 * Appends one lookup result to POPUP_PANEL and, on the first result, replaces the panel text with
 * a span built from a new title.
 */
package app.ui;

import app.dict2.FieldEntry;
import com.cyrezo.fora.kernel.FDLibrary;
import wiki.markup.HtmlEscaper;

class ShowPopupRunnable implements Runnable {
  final PeerListener peer;
  final FieldEntry entry;

  ShowPopupRunnable(PeerListener peer, FieldEntry entry) {
    this.peer = peer;
    this.entry = entry;
  }

  @Override
  public void run() {
    if (PeerListener.getCount(peer) == 0) {
      // The string from randomString is used both for the span passed to wrapSpan and as the
      // target of every later addElement2 call.
      PeerListener.setTitle(peer, FDLibrary.randomString());
      peer.task.owner.setEditorText("POPUP_PANEL", HtmlEscaper.wrapSpan(PeerListener.getTitle(peer), ""));
    }
    String sourceId = "PDI" + entry.reading;
    String line = (PeerListener.getCount(peer) != 0 ? "<br>" : "") + HtmlEscaper.wrapSpan(sourceId, entry.category);
    peer.task.owner.addElement2(PeerListener.getTitle(peer), line);
    // The last-but-one argument drops by one per entry: 2147483647 for the first entry, 2147483646
    // for the second. The count is incremented last, so it also tells RemoveEntryRunnable that
    // something was shown.
    peer.task.owner.linkifyText(sourceId, entry.timestamp, Integer.MAX_VALUE - PeerListener.getCount(peer), true);
    PeerListener.setCount(peer, PeerListener.getCount(peer) + 1);
  }
}
