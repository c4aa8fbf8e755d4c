/*
 * Does the copy's work on the thread TaskRunner starts from CopyStep. It sums the sources' sizes
 * as the progress total, then replaces each source's same-named entry in the target with a fresh
 * copy. After a cancel it removes the started copies, then posts CopyDoneNotice to the UI and
 * clears the loading flag.
 */
package app.ui;

import app.files.ProgressTask;
import app.files2.FileUtils;
import com.cyrezo.fora.kernel.FDLibrary;

import java.io.File;

class CopyFilesTask implements Runnable {
	final CopyStep step;
	final ProgressTask progress;

	CopyFilesTask (CopyStep step, ProgressTask progress) {
		this.step = step;
		this.progress = progress;
	}

	@Override
	public void run () {
		step.check.chooser.options.action.screen.showMessage(step.check.chooser.options.action.screen.getString("option_copy_objects_copying"), -1);
		long startTime = System.currentTimeMillis();
		long total = 0;
		// The total is set before any copying, so the progress task has its denominator before
		// copyWithProgress reports to it.
		for (File j: step.check.chooser.sources) {
			total += FileUtils.safeSizeOf(j);
		}
		progress.setTotal(total);
		int started = 0;
		for (File j: step.check.chooser.sources) {
			// Cancellation is tested here before each source, not while a source is being copied.
			if (progress.isCancelled()) {
				break;
			}
			started++;
			FileUtils.deleteRecursively(new File(step.check.target, j.getName()));
			FileUtils.copyWithProgress(j, step.check.target, progress);
		}
		// After a cancel, the counterpart of every source that was started is removed.
		if (progress.isCancelled()) {
			// Delete partial results.
			int index = 0;
			for (File j: step.check.chooser.sources) {
				// For example, with five sources and a cancel seen before the third, started is 2,
				// so only the first two target entries are deleted.
				if (index++ >= started) {
					break;
				}
				FileUtils.deleteRecursively(new File(step.check.target, j.getName()));
			}
		}
		String message = FDLibrary.formatSize(total);
		step.check.chooser.options.action.screen.runOnUi(new CopyDoneNotice(this, message, startTime));
		step.check.chooser.options.action.screen.host.setLoading(false);
	}
}
