/*
 * Answers the "target exists" prompt. A yes turns autoApprove back on, and the step runs either
 * way, but CopyStep does nothing while autoApprove stays off.
 */
package app.ui;

import tasks.VoidTask;

class CopyExistsCallback implements Listeners.BooleanCallback {
	final CopyExistsCheck check;
	final VoidTask step;

	CopyExistsCallback (CopyExistsCheck check, VoidTask step) {
		this.check = check;
		this.step = step;
	}

	@Override
	public void onToggle (boolean positive) {
		if (positive) {
			CopyOptions.setAutoApprove(check.chooser.options, true);
		}
		step.execute();
	}
}
