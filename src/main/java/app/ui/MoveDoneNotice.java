/*
 * Last step of a move, run on the UI thread after MoveFilesTask posts it. It closes the progress
 * display, passes the progress size to setDictId, and reports the moved size with the time since
 * the worker started.
 */
package app.ui;

import com.cyrezo.fora.kernel.FDLibrary;

class MoveDoneNotice implements Runnable {
	final MoveFilesTask task;
	final String message;
	final long startTime;

	MoveDoneNotice (MoveFilesTask task, String message, long startTime) {
		this.task = task;
		this.message = message;
		this.startTime = startTime;
	}

	@Override
	public void run () {
		task.step.check.chooser.options.action.screen.hideProgress();
		DictionaryScreen.setDictId(task.step.check.chooser.options.action.screen, task.progress.getSize());
		task.step.check.chooser.options.action.screen.queueMessage(null, DictionaryScreen.optionMoveFile, task.step.check.chooser.options.action.screen.getFormattedString("option_move_objects_moved", -1, message, FDLibrary.formatDuration(startTime, System.currentTimeMillis())));
	}
}
