package app.engine.callbacks;

/**
 * Callback interface for dictionary engine events.
 */
public interface EngineEventListener {
	/**
	 * Called with progress information.
	 *
	 * @param processed Number of items processed so far
	 * @param total Total number of items
	 */
	void onProgress(int processed, int total);
	
	/**
	 * Called when a dictionary entry result is available.
	 *
	 * @param entry The dictionary entry result
	 */
	void onResult(app.dict2.FieldEntry entry);
	
	/**
	 * Schedules a task to run after a specified delay.
	 *
	 * @param delay Delay before execution
	 * @param task The runnable task to execute
	 */
	void postDelayed(long delay, Runnable task);
	
	/**
	 * Called when an operation completes.
	 *
	 * @param requestId Identifier of the completed operation
	 * @param status Completion flag
	 */
	void onCompleted(long requestId, boolean status);
}
