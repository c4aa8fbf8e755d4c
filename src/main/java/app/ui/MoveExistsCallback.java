/*
 * Answers the "target exists" prompt of a move. A yes turns autoApprove back on, and the step runs
 * either way, but MoveStep acts only when autoApprove is true.
 */
package app.ui;

import tasks.VoidTask;

class MoveExistsCallback implements Listeners.BooleanCallback {
	final MoveExistsCheck check;
	final VoidTask step;

	MoveExistsCallback (MoveExistsCheck check, VoidTask step) {
		this.check = check;
		this.step = step;
	}

	@Override
	public void onToggle (boolean positive) {
		if (positive) {
			MoveOptions.setAutoApprove(check.chooser.options, true);
		}
		step.execute();
	}
}
