package app.dictionary.formats;

import java.io.File;

/**
 * Detects .index dictionary format
 * Checks for adjacent .dict or .dict.dz files
 */
public class IndexFormat extends DictionaryFormat {
	private String[] extensions = {".index"};
	
	@Override
	public boolean matches(File file) {
		if (!hasSuffix(file, extensions)) {
			return false;
		}
		// A lone .index file is rejected; a .dict or .dict.dz sibling is required.
		return hasSiblingWithSuffix(file, new String[]{".dict", ".dict.dz"});
	}
	
	@Override
	public int getPriority() {
		return 3;
	}
}
