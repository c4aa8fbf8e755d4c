package app.dictionary.formats;

import java.io.File;

/**
 * Detects .idx and .idx.gz dictionary formats
 * Checks for adjacent .dict or .dict.dz files
 */
public class CompressedIndexFormat extends DictionaryFormat {
	private String[] extensions = {".idx", ".idx.gz"};

	@Override
	public boolean matches(File file) {
		if (!hasSuffix(file, extensions)) {
			return false;
		}
		// Same sibling rule as IndexFormat; for a.idx.gz both a.idx.dict and a.dict are tried.
		return hasSiblingWithSuffix(file, new String[]{".dict", ".dict.dz"});
	}

	@Override
	public int getPriority() {
		return 4;
	}
}
