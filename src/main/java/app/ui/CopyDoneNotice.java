/*
 * Last step of a copy, run on the UI thread after CopyFilesTask posts it through runOnUi: it
 * closes the progress display and reports either the cancel or the copied size and elapsed time.
 */
package app.ui;

import com.cyrezo.fora.kernel.FDLibrary;

class CopyDoneNotice implements Runnable {
	final CopyFilesTask task;
	final String message;
	final long startTime;

	CopyDoneNotice (CopyFilesTask task, String message, long startTime) {
		this.task = task;
		this.message = message;
		this.startTime = startTime;
	}

	@Override
	public void run () {
		task.step.check.chooser.options.action.screen.hideProgress();
		// Passes the same progress task's size that CopyStep gave to setLastTime2 before the copy
		// began.
		DictionaryScreen.setDictId(task.step.check.chooser.options.action.screen, task.progress.getSize());
		if (task.progress.isCancelled()) {
			task.step.check.chooser.options.action.screen.queueMessage(null, DictionaryScreen.optionCopyFile, task.step.check.chooser.options.action.screen.getString("cancelled"));
		}
		else {
			// message is the total size summed before copying, and the duration runs from the
			// worker's start to when this notice runs.
			task.step.check.chooser.options.action.screen.queueMessage(null, DictionaryScreen.optionCopyFile, task.step.check.chooser.options.action.screen.getFormattedString("option_copy_objects_copied", -1, message, FDLibrary.formatDuration(startTime, System.currentTimeMillis())));
		}
	}
}
