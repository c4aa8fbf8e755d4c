/*
 * Answers the "required" prompt. A yes sets overwrite, and the CopyExistsCheck runs either way but
 * goes on only when overwrite is true.
 */
package app.ui;

import tasks.VoidTask;

class CopyRequiredCallback implements Listeners.BooleanCallback {
	final CopyTargetChooser chooser;
	final VoidTask step;

	CopyRequiredCallback (CopyTargetChooser chooser, VoidTask step) {
		this.chooser = chooser;
		this.step = step;
	}

	@Override
	public void onToggle (boolean positive) {
		if (positive) {
			CopyOptions.setOverwrite(chooser.options, true);
		}
		step.execute();
	}
}
