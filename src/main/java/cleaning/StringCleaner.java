package cleaning;

import java.util.regex.Pattern;

/**
 * The last step of a search key: runs of white space become one space, and the ends are trimmed.
 */
public class StringCleaner {
	private static final Pattern SPACES = Pattern.compile("\\s+");

	public String clean(String text) {
		return SPACES.matcher(text).replaceAll(" ").trim();
	}
}
