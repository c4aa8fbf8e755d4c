/*
 * Starts a move by opening a source file chooser tied to DictionaryScreen.optionMoveFile, whose
 * selection goes to a new MoveOptions that holds this run's flags.
 */
package app.ui;

class MoveAction implements Runnable {
	final DictionaryScreen screen;

	MoveAction(DictionaryScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run () {
		screen.showFileChooser(screen.new FileChooser(DictionaryScreen.optionMoveFile, screen.getString("option_move_objects_approve_title"), new MoveOptions(this), true, true, null, true, false, false));
	}
}
