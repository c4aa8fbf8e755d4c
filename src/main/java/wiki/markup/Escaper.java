package wiki.markup;

/**
 * Makes a term safe for the tab and line separated index records ("term \t offset \t length \n").
 */
public abstract class Escaper {

	/** The text with each tab, carriage return and line feed replaced by a space. */
	public static String escape(String text) {
		return text.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
	}
}
