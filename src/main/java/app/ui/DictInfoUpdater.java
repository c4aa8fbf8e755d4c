/*
 * Shows the received dictionary info in a queued message titled dict_info_info; an empty string is
 * shown as "N/A".
 */
package app.ui;

class DictInfoUpdater implements Runnable {

    final DictInfoCallback owner;

    final String info;

    DictInfoUpdater(DictInfoCallback owner, String info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        owner.listener.screen.queueMessage(null, owner.listener.screen.getString("dict_info_info"),
                info.length() != 0 ? info : "N/A");
    }
}
