/*
 * Matches existing files whose name ends in .zim, ignoring case, and reports code 7.
 */
package app.dictionary.formats;

import java.io.File;

/**
 * Detects .zim dictionary format
 */
public class ZimFormat extends DictionaryFormat {
	private String[] extensions = {".zim"};

	@Override
	public boolean matches(File file) {
		return hasSuffix(file, extensions);
	}

	@Override
	public int getPriority() {
		return 7;
	}
}
