/*
 * Gates a completion task on a flag: running it runs next only when last is true, and otherwise
 * does nothing.
 */
package app.ui;

class ConditionalRunnable implements Runnable {

    final DeletePermanentlyConfirm confirm;

    final boolean last;

    final Runnable next;

    ConditionalRunnable(DeletePermanentlyConfirm confirm, boolean last, Runnable next) {
        this.confirm = confirm;
        this.last = last;
        this.next = next;
    }

    @Override
    public void run() {
        if (last) {
            next.run();
        }
    }
}
