package app.dictionary.formats;

import java.io.File;

/**
 * Container and utility class for dictionary format detection.
 */
public abstract class DictionaryFormats extends  DictionaryFormat {

	/**
	 * Order decides detection: the first match wins, whatever its priority. The field is public
	 * and not final, so reassigning it changes detection.
	 */
	public static DictionaryFormat[] all = new DictionaryFormat[]{
			new IndexFormat(),
			new DslFormat(),
			new XmlFormat(),
			new TextFormat(),
			new CompressedIndexFormat(),
			new XdxfFormat(),
			new ZimFormat()
	};

	/**
	 * Detects the dictionary format for the given file.
	 * Returns the code of the first matching format, or -1 if no format matches.
	 *
	 * @param file The file to detect
	 * @return Format code if format is detected, -1 otherwise
	 */
	public static int detectFormat(File file) {
		for (DictionaryFormat format : all) {
			if (format.matches(file)) {
				// Returns the format's code, which differs from its position in the array.
				return format.getPriority();
			}
		}
		return -1;
	}

	/**
	 * Checks if a file is a .aff file with a matching .dic file.
	 *
	 * @param file The file to check
	 * @return true if this is a .aff dictionary
	 */
	public static boolean isAffixDictionary(File file) {
		// No format in all accepts .aff, so isRecognized returns false for these files.
		if (!hasSuffix(file, new String[]{".aff"})) {
			return false;
		}
		// Verify that a corresponding .dic file exists
		return hasSiblingWithSuffix(file, new String[]{".dic"});
	}

	/**
	 * Checks if a file matches any known dictionary format.
	 *
	 * @param file The file to check
	 * @return true if the file is a recognizable dictionary format
	 */
	public static boolean isRecognized(File file) {
		return detectFormat(file) != -1;
	}

	/** The name other files call isAffixDictionary by. */
	public static boolean isHunspell(File file) { return isAffixDictionary(file); }
}
