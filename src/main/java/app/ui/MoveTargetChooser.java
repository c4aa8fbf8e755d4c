/*
 * Handles the chosen target folder of a move. It records whether any source has a relative path to
 * the target, whether the target and all sources pass isValidFile, and whether any source name
 * already exists there. It then either refuses with a message or hands off to MoveExistsCheck,
 * directly or after the required prompt.
 */
package app.ui;

import app.files2.FileUtils;

import java.io.File;

class MoveTargetChooser extends DictionaryScreen.SingleFileCallback {
	final MoveOptions options;
	final File[] sources;

	MoveTargetChooser (MoveOptions options, File[] sources) {
		super();
		this.options = options;
		this.sources = sources;
	}

	@Override
	public void onFileChosen (File file) {
		if (file != null) {
			for (File j: sources) {
				// A non-null relative path between any source and the target counts as recursion,
				// which blocks the move below.
				if (FileUtils.relativePathBetween(j, file) != null) {
					MoveOptions.setInsideSource(options, true);
					break;
				}
			}
			MoveOptions.setOverwrite(options, DictionaryScreen.isValidFile(options.action.screen, file));
			// Unlike a copy, a move also needs every source to pass isValidFile. For example, a
			// valid target with one invalid source leaves overwrite false, so the required prompt
			// is shown.
			if (MoveOptions.getOverwrite(options)) {
				for (File j: sources) {
					if (!DictionaryScreen.isValidFile(options.action.screen, j)) {
						MoveOptions.setOverwrite(options, false);
						break;
					}
				}
			}
			for (File j: sources) {
				if (new File(file, j.getName()).exists()) {
					// For example, moving a.txt into a folder that already holds a.txt turns
					// autoApprove off, so MoveExistsCheck asks first.
					MoveOptions.setAutoApprove(options, false);
					break;
				}
			}
			// Only the first source's parent is compared, so choosing the folder the selection
			// came from shows the same-folder message.
			if (sources[0].getParentFile().equals(file)) {
				options.action.screen.queueMessage(null, options.action.screen.getString("option_modify_same_title"), options.action.screen.getString("option_modify_same_message"));
			}
			else if (MoveOptions.getInsideSource(options)) {
				options.action.screen.queueMessage(null, options.action.screen.getString("option_modify_recursion_title"), options.action.screen.getString("option_modify_recursion_message"));
			}
			else {
				MoveExistsCheck check = new MoveExistsCheck(this, file);
				if (MoveOptions.getOverwrite(options)) {
					check.execute();
				}
				else {
					options.action.screen.enqueueApproval(new MoveRequiredCallback(this, check), options.action.screen.getString("option_modify_required_title"), options.action.screen.getString("option_modify_required_message"));
				}
			}
		}
	}
}
