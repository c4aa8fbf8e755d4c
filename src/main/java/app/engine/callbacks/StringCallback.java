package app.engine.callbacks;

/**
 * Callback interface for string-based operation results.
 */
public interface StringCallback {
	/**
	 * Called with a code and a message.
	 *
	 * @param code Message code
	 * @param message Message text
	 */
	void onMessage(int code, String message);
	
	/**
	 * Schedules a delayed task with an associated string identifier.
	 *
	 * @param delay Delay before execution
	 * @param task The runnable task to execute
	 * @param identifier String identifier for the task
	 */
	void postDelayed(long delay, Runnable task, String identifier);
	
	/**
	 * Called with a list of strings.
	 *
	 * @param status Status value
	 * @param info List of strings
	 */
	void onList(long status, String[] info);
}
