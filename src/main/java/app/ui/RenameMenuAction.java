/*
 * Opens the file chooser for the rename option with its approve title and a RenameFileListener,
 * which starts the rename flow. The seventh argument is false here, where the delete chooser
 * passes true.
 */
package app.ui;

class RenameMenuAction implements Runnable {

    final DictionaryScreen screen;

    /** Constructor. */
    RenameMenuAction(DictionaryScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.showFileChooser(screen.new FileChooser(DictionaryScreen.optionRenameFile,
                screen.getString("option_rename_object_approve_title"),
                new RenameFileListener(this), true, true, null, false, false, false));
    }

}
