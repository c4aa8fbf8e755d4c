/*
 * Starts a copy by opening a source file chooser tied to DictionaryScreen.optionCopyFile, whose
 * selection goes to a new CopyOptions that holds this run's flags.
 */
package app.ui;

class CopyAction implements Runnable {
	final DictionaryScreen screen;

	CopyAction(DictionaryScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run () {
		screen.showFileChooser(screen.new FileChooser(DictionaryScreen.optionCopyFile, screen.getString("option_copy_objects_approve_title"), new CopyOptions(this), true, true, null, true, false, false));
	}
}
