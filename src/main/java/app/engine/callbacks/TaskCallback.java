package app.engine.callbacks;

/**
 * Callback interface for task execution and status reporting.
 */
public interface TaskCallback {
	/**
	 * Called with a message for a task.
	 *
	 * @param taskId Identifier of the task
	 * @param progressData Message text
	 */
	void onMessage(long taskId, String progressData);
	
	/**
	 * Called when a task produces a list of strings.
	 *
	 * @param taskId Identifier of the task
	 * @param resultArray Array of result strings
	 */
	void onList(long taskId, String[] resultArray);
	
	/**
	 * Called to report a status code.
	 *
	 * @param statusCode Status code
	 */
	void onStatus(int statusCode);
	
	/**
	 * Schedules a task for deferred execution.
	 *
	 * @param delay Delay before execution
	 * @param task The runnable task to execute
	 * @param priority String passed with the task
	 */
	void postDelayed(long delay, Runnable task, String priority);
}
