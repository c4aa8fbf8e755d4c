/*
 * Opens the file chooser for the delete option with a DeleteFilesListener as its callback, which
 * starts the delete flow.
 */
package app.ui;

class DeleteMenuAction implements Runnable {

    final DictionaryScreen screen;

    DeleteMenuAction(DictionaryScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.showFileChooser(screen.new FileChooser
                        (DictionaryScreen.optionDeleteFile,
                                DictionaryScreen.deleteTitle, new DeleteFilesListener(this),
                                true, true, null, true, false, false));
    }

}
