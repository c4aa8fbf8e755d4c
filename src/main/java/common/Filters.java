package common;

import app.dictionary.formats.DictionaryFormats;

import java.io.File;
import java.io.FileFilter;

/**
 * File filters shared by the screens.
 */
public abstract class Filters {

	/** The files beside a dictionary that may be imported with it: visible, not dictionaries. */
	public static final FileFilter siblingFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isFile() && !file.isHidden() && !DictionaryFormats.isRecognized(file);
		}
	};
}
