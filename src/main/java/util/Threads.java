package util;

/** Starts work on its own thread, as TaskRunner does, without a name of its own. */
public abstract class Threads {

	public static Thread start(Runnable runnable) {
		return TaskRunner.start(runnable, "Worker");
	}
}
