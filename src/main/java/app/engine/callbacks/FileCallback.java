package app.engine.callbacks;

import java.io.File;

/**
 * Callback interface for single file results.
 */
public interface FileCallback {
	/**
	 * Called with a resulting file.
	 *
	 * @param resultFile The resulting file
	 */
	void onFile(File resultFile);
}
