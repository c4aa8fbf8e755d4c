package util;

import app.tasks.Task;

/**
 * Runs work off the calling thread on named threads, or runs a Task and waits for its result.
 */
public abstract class TaskRunner {

	/** Starts the runnable on a new thread with this name. */
	public static Thread start(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		thread.start();
		return thread;
	}

	public static Thread startThread(Runnable runnable, String name) {
		return start(runnable, name);
	}

	public static Thread run(Runnable runnable, String name) {
		return start(runnable, name);
	}

	public static Thread runAsync(Runnable runnable, String name) {
		return start(runnable, name);
	}

	public static Thread execute(Runnable runnable, String name) {
		return start(runnable, name);
	}

	/**
	 * Starts the task on this thread and blocks until it finishes, possibly from another thread;
	 * returns its result.
	 */
	public static Object execute(Task task) {
		task.execute();
		return task.awaitResult();
	}

	public static Object runAndWait(Task task) {
		return execute(task);
	}
}
