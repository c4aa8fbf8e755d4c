/*
 * Does the move's work on the thread TaskRunner starts from MoveStep. It sums the sources' sizes
 * as the progress total, then for each source deletes the same-named target entry and moves the
 * source there. Finally it posts MoveDoneNotice to the UI and clears the loading flag.
 */
package app.ui;

import app.files.ProgressTask;
import app.files2.FileUtils;
import com.cyrezo.fora.kernel.FDLibrary;

import java.io.File;

class MoveFilesTask implements Runnable {
	final MoveStep step;
	final ProgressTask progress;

	MoveFilesTask (MoveStep step, ProgressTask progress) {
		this.step = step;
		this.progress = progress;
	}

	@Override
	public void run () {
		step.check.chooser.options.action.screen.showMessage(step.check.chooser.options.action.screen.getString("option_move_objects_moving"), -1);
		long startTime = System.currentTimeMillis();
		long total = 0;
		for (File j: step.check.chooser.sources) {
			total += FileUtils.safeSizeOf(j);
		}
		// The total is set before any move starts, so moveFile reports against a known
		// denominator.
		progress.setTotal(total);
		for (File j: step.check.chooser.sources) {
			FileUtils.deleteRecursively(new File(step.check.target, j.getName()));
			FileUtils.moveFile(j, step.check.target, progress);
		}
		String message = FDLibrary.formatSize(total);
		step.check.chooser.options.action.screen.runOnUi(new MoveDoneNotice(this, message, startTime));
		step.check.chooser.options.action.screen.host.setLoading(false);
	}
}
