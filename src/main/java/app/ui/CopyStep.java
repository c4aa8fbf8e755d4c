/*
 * Starts the copy work when autoApprove holds. It marks the host as loading, makes a progress
 * task, registers it with the screen, and runs CopyFilesTask on a worker named "Copy Files".
 */
package app.ui;

import app.files.ProgressTask;
import tasks.VoidTask;
import util.TaskRunner;

class CopyStep extends VoidTask {
	final CopyExistsCheck check;

	CopyStep (CopyExistsCheck check) {
		super();
		this.check = check;
	}

	@Override
	public void doWork () {
		// autoApprove is off here only after a "no" to the exists prompt, and then nothing starts.
		if (CopyOptions.getAutoApprove(check.chooser.options)) {
			check.chooser.options.action.screen.host.setLoading(true);
			ProgressTask progress = check.chooser.options.action.screen.createDownloadListener();
			DictionaryScreen.setLastTime2(check.chooser.options.action.screen, progress.getSize());
			check.chooser.options.action.screen.beginLoadingEntry(progress);
			TaskRunner.start(new CopyFilesTask(this, progress), "Copy Files");
		}
	}
}
