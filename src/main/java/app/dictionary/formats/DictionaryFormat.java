package app.dictionary.formats;

import java.io.File;
import java.util.Locale;

import util.Importer;

/**
 * Abstract base class for dictionary format detection.
 */
public abstract class DictionaryFormat implements Importer {
   
	/**
	 * Gets the numeric code of this format.
	 * 
	 * @return Format code
	 */
	public abstract int getPriority();

	/**
	 * Checks if the given file matches this format.
	 * 
	 * @param file The file to check
	 * @return true if the file matches this format
	 */
	public abstract boolean matches(File file);

	/**
	 * Helper method to check if a file has any of the given suffixes.
	 * 
	 * @param file The file to check
	 * @param suffixes Array of lower-case suffixes to match (file name is compared case-insensitively)
	 * @return true if the file has any of the given suffixes
	 */
	public static boolean hasSuffix(File file, String[] suffixes) {
		for (String suffix : suffixes) {
			// isFile is checked for every suffix, so directories and missing paths never match.
			// Locale.ENGLISH keeps lower-casing independent of the device locale, so suffixes must
			// be given in lower case.
			if (file.isFile() && file.getName().toLowerCase(Locale.ENGLISH).endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Helper method to check if a file has an adjacent file (same name with one or two
	 * extensions stripped and one of the given suffixes appended).
	 * 
	 * @param file The file to check
	 * @param siblingSuffixes Array of possible sibling suffixes
	 * @return true if an adjacent file exists
	 */
	public static boolean hasSiblingWithSuffix(File file, String[] siblingSuffixes) {
		// For a bare name the parent is null, and new File(null, name) resolves against the
		// working directory.
		File parent = file.getParentFile();
		int levels = 1;
		// Tries one, then two, stripped extensions; for a.idx.gz it checks a.idx.dict, then
		// a.dict.
		while (levels <= 2) {
			String baseName = stripExtensions(file.getName(), levels);
			for (String suffix : siblingSuffixes) {
				File sibling = new File(parent, baseName + suffix);
				if (sibling.isFile()) {
					return true;
				}
			}
			levels++;
		}
		return false;
	}

	/**
	 * Remove last n extensions from the given name.
	 *
	 * @param path file name
	 * @param numExt integer n of extension to be removed
	 * @return String result of stripped string without extension
	 */
	public static String stripExtensions(String path, int numExt) {
		int n = 0;
		while (n < numExt) {
			// A name without a dot stays unchanged, so extra passes do no harm. A leading dot is
			// cut too: ".idx" becomes empty.
			int j = path.lastIndexOf(".");
			if (j != -1) {
				path = path.substring(0, j);
			}
			n++;
		}
		return path;
	}
}
