/*
 * Prepares the page on the UI thread when a load is scheduled. If the load is still the latest, it
 * saves the scroll position, sets pageContentId, empties the instance element, scrolls to the top
 * and refreshes the list. History and logging run either way.
 */
package app.ui;

import app.dict2.LabeledItem;

class ScrollRestoreTask implements Runnable {
    final PageLoadListener listener;

    ScrollRestoreTask(PageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.screen.getLastTimestamp() == listener.taskId ) {
            listener.screen.runDisplayScript("saveScrollPos();");
                listener.screen.runDisplayScript("window['pageContentId'] = " + listener.pageId + ";");
             listener.screen.setElementHtml(listener.screen.getInstanceId(), "");
             listener.screen.scrollWindowTo(0, 0);
            listener.screen.refreshDictList();
                listener.screen.setViewMode(-1);
        }
        if (listener.addToHistory) {
            LabeledItem item = new LabeledItem(listener.pageId, listener.pageName, System.currentTimeMillis());
            // The first item goes at index 0. Otherwise the index advances and the item is
            // inserted there: index 2 inserts at 3, ahead of any items already after it.
            if (listener.screen.getPendingItems().isEmpty()) {
                listener.screen.getPendingItems().add(item);
                listener.screen.setHistoryIndex(0);
            } else {
                listener.screen.setHistoryIndex(listener.screen.getHistoryIndex() + 1);
                listener.screen.getPendingItems().add(listener.screen.getHistoryIndex(), item);
            }
            listener.screen.onHistoryChanged();
        }
        listener.screen.writeLogFrom(listener.pageName);
    }
}
