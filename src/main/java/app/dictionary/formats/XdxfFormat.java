/*
 * Matches existing files whose name ends in .xdxf, ignoring case, and reports code 2.
 */
package app.dictionary.formats;

import java.io.File;

/**
 * Detects .xdxf dictionary format
 */
public class XdxfFormat extends DictionaryFormat {
	private String[] extensions = {".xdxf"};

	@Override
	public boolean matches(File file) {
		return hasSuffix(file, extensions);
	}

	@Override
	public int getPriority() {
		return 2;
	}
}
