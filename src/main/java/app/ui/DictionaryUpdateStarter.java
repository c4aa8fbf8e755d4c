/*
 * Entry of the dictionary update chain: posts DictionaryUpdateTask to the screen's UI runner. Each
 * later link reaches the screen back through this object.
 */
package app.ui;

class DictionaryUpdateStarter implements Runnable {

    final DictionaryScreen screen;

    /**
     * Constructor.
     *
     * @param screen Screen
     */
    DictionaryUpdateStarter(DictionaryScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.runOnUi(new DictionaryUpdateTask(this));
    }
}
