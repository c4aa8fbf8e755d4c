/*
 * Per-run state of a move, and the callback for the source selection. It keeps the insideSource,
 * overwrite and autoApprove flags that MoveTargetChooser sets and MoveExistsCheck and MoveStep
 * read. On a non-empty selection it opens the target folder chooser.
 */
package app.ui;

import app.files2.FileUtils;

import java.io.File;

class MoveOptions implements Listeners.FilesCallback {
	final MoveAction action;
	private boolean insideSource;
	private boolean overwrite;
	private boolean autoApprove;

	MoveOptions (MoveAction action) {
		this.action = action;
		// insideSource starts false, and overwrite and autoApprove start true. The target check
		// may change each of them, and the prompt callbacks set overwrite or autoApprove back to
		// true.
		insideSource = false;
		overwrite = true;
		autoApprove = true;
	}

	static boolean getOverwrite(MoveOptions options) {
		return options.overwrite;
	}

	static boolean getInsideSource(MoveOptions options) {
		return options.insideSource;
	}

	static boolean getAutoApprove(MoveOptions options) {
		return options.autoApprove;
	}

	static void setOverwrite(MoveOptions options, boolean val) {
		options.overwrite = val;
	}

	static void setInsideSource(MoveOptions options, boolean val) {
		options.insideSource = val;
	}

	static void setAutoApprove(MoveOptions options, boolean val) {
		options.autoApprove = val;
	}

	@Override
	public void onFilesSelected(File[] files) {
		// A null or empty selection ends the move with no message.
		if (files != null && files.length != 0) {
			action.screen.showFileChooser(action.screen.new FileChooser(DictionaryScreen.optionMoveFile, action.screen.getString("option_move_objects_target_approve_title"), new MoveTargetChooser(this, files), false, true, FileUtils.createFilter(null, null, false, true), false, false, true));
		}
	}
}
