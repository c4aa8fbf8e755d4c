package app.engine.callbacks;

/**
 * Callback interface for queue-based operations.
 */
public interface QueueCallback {
	/**
	 * Cancels an operation.
	 *
	 * @param operationId Identifier of the operation to cancel
	 */
	void cancel(long operationId);
	
	/**
	 * Schedules a task for deferred execution.
	 *
	 * @param delay Delay before execution
	 * @param task The runnable task to execute
	 */
	void postDelayed(long delay, Runnable task);
	
	/**
	 * Called with a list of strings.
	 *
	 * @param queueContents Array of strings
	 */
	void onList(String[] queueContents);
}
