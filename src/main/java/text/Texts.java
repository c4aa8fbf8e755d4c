package text;

/**
 * Text cutting for the screen.
 */
public abstract class Texts {

	/**
	 * Cuts the text at the first of the delimiters and keeps the part before it (keepBefore) or
	 * after it, with the delimiter when includeDelimiter is set. Without a delimiter the text is
	 * returned whole: "page#sec" cut at '#' before is "page".
	 */
	public static String cutAt(String text, char[] delimiters, boolean includeDelimiter, boolean keepBefore) {
		for (int i = 0; i < text.length(); i++) {
			for (char delimiter : delimiters) {
				if (text.charAt(i) == delimiter) {
					return keepBefore ? text.substring(0, includeDelimiter ? i + 1 : i) : text.substring(includeDelimiter ? i : i + 1);
				}
			}
		}
		return text;
	}
}
