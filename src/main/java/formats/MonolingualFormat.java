package formats;

import java.io.File;

import app.dictionary.formats.DictionaryFormat;

/**
 * Dictionary files in one language only: ZIM archives and wiki XML dumps (.xml, .xml.bz2), whose
 * articles explain words in the language they are written in.
 */
public class MonolingualFormat {
	public boolean matches(File file) {
		return DictionaryFormat.hasSuffix(file, new String[]{".zim", ".xml", ".xml.bz2"});
	}
}
