package app.engine.callbacks;

/**
 * Callback interface for error notification.
 */
public interface ErrorCallback {
	/**
	 * Called when an error occurs.
	 *
	 * @param errorMessage Description of the error
	 */
	void onError(String errorMessage);
}
