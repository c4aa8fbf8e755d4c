package app.engine.callbacks;

import java.io.File;

/**
 * Callback interface for batch file results.
 */
public interface ArrayCallback {
	/**
	 * Called with arrays of identifiers and files.
	 *
	 * @param ids Array of identifiers
	 * @param files Array of resulting files
	 */
	void onFiles(long[] ids, File[] files);
}
