/*
 * Second gate of a copy, run once the target passed the required check. With overwrite allowed, it
 * builds a CopyStep and runs it at once when no source name collides in the target, or asks first
 * through CopyExistsCallback.
 */
package app.ui;

import tasks.VoidTask;

import java.io.File;

class CopyExistsCheck extends VoidTask {
	final CopyTargetChooser chooser;
	final File target;

	CopyExistsCheck (CopyTargetChooser chooser, File target) {
		super();
		this.chooser = chooser;
		this.target = target;
	}

	@Override
	public void doWork () {
		// Overwrite is still off only after a "no" to the required prompt, and then no step is
		// made, so the copy ends here.
		if (CopyOptions.getOverwrite(chooser.options)) {
			CopyStep step = new CopyStep(this);
			if (CopyOptions.getAutoApprove(chooser.options)) {
				step.execute();
			}
			else {
				chooser.options.action.screen.enqueueApproval(new CopyExistsCallback(this, step), chooser.options.action.screen.getString("option_modify_exists_title"), chooser.options.action.screen.getString("option_modify_exists_message"));
			}
		}
	}
}
