package app.dict2;

import java.io.File;
import java.util.ArrayList;

/**
 * Recursive file search. It gives up after visiting a fixed number of entries.
 */
public class FileFinder {
	public static interface FileMatcher {
		boolean accept(File f);
	}
	
	// Number of files visited by the collectFiles(...) method.
	private int visited      = 0;
	// If this is true, then the collection file limit has been
	// reached, so collectFiles(...) will not accept anymore files.
	private boolean limitReached = false;

	// Used by the findFiles(...) method.
	private ArrayList matches;
	
	private void collectFiles(File source, FileMatcher filter) {
		// Don't accept anymore files if the limit has been reached.
		if (!limitReached) {
			// When the number of visited entries goes over 2049,
			// stop all future attempts to find more.
			visited += 1;
			// Folders count as visits too. The entry that crosses 2049 is still handled; every
			// later one is skipped.
			if (visited > 2049) limitReached = true;

			// If the source itself is a file, then
			// we just add it to the matches if it is
			// accepted, and return.
			if (source.isFile()) {
				if (filter.accept(source)) matches.add(source);
				return;
			} else {
				// If the source isn't a file, then
				// it's likely a directory, so we
				// list its entries, and use this method
				// on each one of them.
				File[] filtered = source.listFiles();
				// Unreadable folders, for which listFiles returns null, are skipped.
				if (filtered != null) {
					for (File f: filtered) collectFiles(f, filter);
				}
			}
		}
	}
	
	/**
	 * visited and limitReached are not reset here, so a second call on the same instance keeps
	 * counting. ImportTask uses a new instance for each search.
	 */
	public File[] findFiles(File dir, FileMatcher filter) {
		matches   = new ArrayList();
		collectFiles(dir, filter);
		return (File[]) matches.toArray(new File[0]);
	}
}
