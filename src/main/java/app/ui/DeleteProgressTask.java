/*
 * Finishes a permanent-delete batch. It runs the screen's reset runnable, stores the batch nonce
 * through setDictId, and, when the counter shows at least one directory deletion, schedules
 * DeleteProgressRepeat 1000 ms later.
 */
package app.ui;

class DeleteProgressTask implements Runnable {

    final DeletePermanentlyConfirm confirm;

    final long nonce;

    DeleteProgressTask(DeletePermanentlyConfirm confirm, long nonce) {
        this.confirm = confirm;
        this.nonce = nonce;
    }

    @Override
    public void run() {
        DictionaryScreen.getResetRunnable(confirm.owner.listener.screen).run();
        DictionaryScreen.setDictId(confirm.owner.listener.screen, nonce);
        if (confirm.owner.counter.value() != 0) {
            confirm.owner.listener.screen.runDelayed(new DeleteProgressRepeat(this), 1000L);
        }
    }
}
