/*
 * Matches existing files whose lower-cased name ends in .dsl or .dsl.dz, with no sibling check,
 * and reports code 5.
 */
package app.dictionary.formats;

import java.io.File;

/**
 * Detects .dsl dictionary format
 */
public class DslFormat extends DictionaryFormat {
	private String[] extensions = {".dsl", ".dsl.dz"};
	
	@Override
	public boolean matches(File file) {
		return hasSuffix(file, extensions);
	}
	
	@Override
	public int getPriority() {
		return 5;
	}
}
