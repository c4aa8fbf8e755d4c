/*
 * Starts the move work when autoApprove holds. It marks the host as loading, makes a progress task
 * and records its size, begins loading with that size, and runs MoveFilesTask on a worker named
 * "Move Files".
 */
package app.ui;

import app.files.ProgressTask;
import tasks.VoidTask;
import util.TaskRunner;

class MoveStep extends VoidTask {
	final MoveExistsCheck check;

	MoveStep (MoveExistsCheck check) {
		super();
		this.check = check;
	}

	@Override
	public void doWork () {
		// autoApprove is off here only after a "no" to the exists prompt, and then nothing starts.
		if (MoveOptions.getAutoApprove(check.chooser.options)) {
			check.chooser.options.action.screen.host.setLoading(true);
			ProgressTask progress = check.chooser.options.action.screen.createDownloadListener();
			DictionaryScreen.setLastTime2(check.chooser.options.action.screen, progress.getSize());
			check.chooser.options.action.screen.beginLoading(progress.getSize(), null);
			TaskRunner.start(new MoveFilesTask(this, progress), "Move Files");
		}
	}
}
