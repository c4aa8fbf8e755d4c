package app.tasks;

/** A Task whose body completes it through setResult. */
public abstract class BackgroundTask extends Task {

	public void setResult(Object result) {
		finish(result);
	}
}
