/*
 * Finishes a remove-from-profile batch by running the screen's update runnable first and then
 * storing the batch nonce through setDictId.
 */
package app.ui;

class RemoveFromProfileDone implements Runnable {

    final RemoveFromProfileCallback owner;

    final long nonce;

    RemoveFromProfileDone(RemoveFromProfileCallback owner, long nonce) {
        this.owner = owner;
        this.nonce = nonce;
    }

    @Override
    public void run() {
        DictionaryScreen.getUpdateRunnable(owner.listener.screen).run();
        DictionaryScreen.setDictId(owner.listener.screen, nonce);
    }
}
