/*
 * Second gate of a move, run once the target passed the required check. With overwrite allowed, it
 * builds a MoveStep and runs it at once when no source name collides in the target, or asks first
 * through MoveExistsCallback.
 */
package app.ui;

import tasks.VoidTask;

import java.io.File;

class MoveExistsCheck extends VoidTask {
	final MoveTargetChooser chooser;
	final File target;

	MoveExistsCheck (MoveTargetChooser chooser, File target) {
		super();
		this.chooser = chooser;
		this.target = target;
	}

	@Override
	public void doWork () {
		// Overwrite is still off only after a "no" to the required prompt, and then no step is
		// made, so the move ends here.
		if (MoveOptions.getOverwrite(chooser.options)) {
			MoveStep step = new MoveStep(this);
			if (MoveOptions.getAutoApprove(chooser.options)) {
				step.execute();
			}
			else {
				chooser.options.action.screen.enqueueApproval(new MoveExistsCallback(this, step), chooser.options.action.screen.getString("option_modify_exists_title"), chooser.options.action.screen.getString("option_modify_exists_message"));
			}
		}
	}
}
