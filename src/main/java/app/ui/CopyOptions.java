/*
 * Per-run state of a copy, and the callback for the source selection. It keeps the insideSource,
 * overwrite and autoApprove flags that CopyTargetChooser sets and CopyExistsCheck and CopyStep
 * read. On a non-empty selection it opens the target folder chooser.
 */
package app.ui;

import app.files2.FileUtils;

import java.io.File;

class CopyOptions implements Listeners.FilesCallback {
	final CopyAction action;
	private boolean insideSource;
	private boolean overwrite;
	private boolean autoApprove;

	CopyOptions (CopyAction action) {
		this.action = action;
		// insideSource starts false, and overwrite and autoApprove start true. The target check
		// may change each of them, and the prompt callbacks set overwrite or autoApprove back to
		// true.
		insideSource = false;
		overwrite = true;
		autoApprove = true;
	}

	static boolean getOverwrite(CopyOptions options) {
		return options.overwrite;
	}

	static boolean getInsideSource(CopyOptions options) {
		return options.insideSource;
	}

	static boolean getAutoApprove(CopyOptions options) {
		return options.autoApprove;
	}

	static void setOverwrite(CopyOptions options, boolean val) {
		options.overwrite = val;
	}

	static void setInsideSource(CopyOptions options, boolean val) {
		options.insideSource = val;
	}

	static void setAutoApprove(CopyOptions options, boolean val) {
		options.autoApprove = val;
	}

	@Override
	public void onFilesSelected(File[] files) {
		// A null or empty selection ends the copy with no message.
		if (files != null && files.length != 0) {
			action.screen.showFileChooser(action.screen.new FileChooser(DictionaryScreen.optionCopyFile, action.screen.getString("option_copy_objects_target_approve_title"), new CopyTargetChooser(this, files), false, true, FileUtils.createFilter(null, null, false, true), false, false, true));
		}
	}
}
