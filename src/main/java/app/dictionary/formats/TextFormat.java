/*
 * Matches existing files whose lower-cased name ends in .dic or .txt, with no sibling check, and
 * reports code 1.
 */
package app.dictionary.formats;

import java.io.File;

/**
 * Detects simple text dictionary formats
 */
public class TextFormat extends DictionaryFormat {
	private String[] extensions = {".dic", ".txt"};

	@Override
	public boolean matches(File file) {
		return hasSuffix(file, extensions);
	}

	@Override
	public int getPriority() {
		return 1;
	}
}
