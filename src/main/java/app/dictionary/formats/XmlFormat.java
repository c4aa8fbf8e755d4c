/*
 * Matches existing files whose lower-cased name ends in .xml or .xml.bz2, with no sibling check,
 * and reports code 6.
 */
package app.dictionary.formats;

import java.io.File;

/**
 * Detects .xml and .xml.bz2 dictionary formats
 */
public class XmlFormat extends DictionaryFormat {
	private String[] extensions = {".xml", ".xml.bz2"};

	@Override
	public boolean matches(File file) {
		return hasSuffix(file, extensions);
	}

	@Override
	public int getPriority() {
		return 6;
	}
}
