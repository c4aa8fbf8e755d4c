package tasks;

import app.task.CallableTask;

/** A CallableTask whose body returns a count, read as an Integer by the stream copies. */
public abstract class UncheckedCall extends CallableTask {

	@Override
	public Integer invoke(Object... args) {
		return execute(args);
	}
}
