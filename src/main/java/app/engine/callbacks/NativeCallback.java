package app.engine.callbacks;

/**
 * Callback interface for native engine operations.
 */
public interface NativeCallback {
	/**
	 * Schedules a delayed task for deferred execution.
	 *
	 * @param delay Delay before execution
	 * @param task The runnable task to execute
	 */
	void postDelayed(long delay, Runnable task);
	
	/**
	 * Cancels a pending operation.
	 *
	 * @param operationId Identifier of the operation to cancel
	 */
	void cancel(long operationId);
	
	/**
	 * Called with progress values.
	 *
	 * @param current Current progress value
	 * @param total Total progress target
	 */
	void onProgress(int current, int total);
	
	/**
	 * Called when a dictionary has been loaded.
	 *
	 * @param path Path of the loaded dictionary
	 * @param uuid Identifier of the loaded dictionary
	 * @param entries First list of values
	 * @param encoded Second list of values
	 * @param tags Third list of values
	 */
	void onDictionaryLoaded(String path, String uuid, String[] entries, String[] encoded, String[] tags);
}
