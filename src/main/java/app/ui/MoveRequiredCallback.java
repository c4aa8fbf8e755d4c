/*
 * Answers the "required" prompt of a move. A yes sets overwrite, and the MoveExistsCheck runs
 * either way but goes on only when overwrite is true.
 */
package app.ui;

import tasks.VoidTask;

class MoveRequiredCallback implements Listeners.BooleanCallback {
	final MoveTargetChooser chooser;
	final VoidTask step;

	MoveRequiredCallback (MoveTargetChooser chooser, VoidTask step) {
		this.chooser = chooser;
		this.step = step;
	}

	@Override
	public void onToggle (boolean positive) {
		if (positive) {
			MoveOptions.setOverwrite(chooser.options, true);
		}
		step.execute();
	}
}
