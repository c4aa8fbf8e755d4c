package app.engine.callbacks;

import app.dict2.LanguageInfo;

/**
 * Callback interface for operations that return an information object.
 */
public interface ResultCallback {
	/**
	 * Called with the resulting information object.
	 *
	 * @param infoObject The resulting information object
	 */
	void onResult(LanguageInfo infoObject);
}
