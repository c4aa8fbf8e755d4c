/*
 * Runs when saveStateAsync completes and hands a ReloadDoneTask to runOnUi.
 */
package app.ui;

class StateSavedTask implements Runnable {

    final OptionMenuListener listener;

    StateSavedTask(OptionMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.screen.runOnUi(new ReloadDoneTask(this));
    }
}
