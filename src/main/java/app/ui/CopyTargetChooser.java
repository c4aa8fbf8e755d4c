/*
 * Handles the chosen target folder of a copy. It records in CopyOptions whether any source has a
 * relative path to the target, whether the target passes isValidFile, and whether any source name
 * already exists there. It then either refuses with a message or hands off to CopyExistsCheck,
 * directly or after the required prompt.
 */
package app.ui;

import app.files2.FileUtils;

import java.io.File;

class CopyTargetChooser extends DictionaryScreen.SingleFileCallback {
	final CopyOptions options;
	final File[] sources;

	CopyTargetChooser (CopyOptions options, File[] sources) {
		super();
		this.options = options;
		this.sources = sources;
	}

	@Override
	public void onFileChosen (File file) {
		if (file != null) {
			for (File j: sources) {
				// A non-null relative path between any source and the target counts as recursion,
				// which blocks the copy below.
				if (FileUtils.relativePathBetween(j, file) != null) {
					CopyOptions.setInsideSource(options, true);
					break;
				}
			}
			CopyOptions.setOverwrite(options, DictionaryScreen.isValidFile(options.action.screen, file));
			for (File j: sources) {
				if (new File(file, j.getName()).exists()) {
					// For example, copying a.txt into a folder that already holds a.txt turns
					// autoApprove off, so CopyExistsCheck asks before replacing it.
					CopyOptions.setAutoApprove(options, false);
					break;
				}
			}
			// Only the first source's parent is compared, so choosing the folder the selection
			// came from shows the same-folder message.
			if (sources[0].getParentFile().equals(file)) {
				options.action.screen.queueMessage(null, options.action.screen.getString("option_modify_same_title"), options.action.screen.getString("option_modify_same_message"));
			}
			else if (CopyOptions.getInsideSource(options)) {
				options.action.screen.queueMessage(null, options.action.screen.getString("option_modify_recursion_title"), options.action.screen.getString("option_modify_recursion_message"));
			}
			else {
				CopyExistsCheck check = new CopyExistsCheck(this, file);
				if (CopyOptions.getOverwrite(options)) {
					check.execute();
				}
				else {
					options.action.screen.enqueueApproval(new CopyRequiredCallback(this, check), options.action.screen.getString("option_modify_required_title"), options.action.screen.getString("option_modify_required_message"));
				}
			}
		}
	}
}
