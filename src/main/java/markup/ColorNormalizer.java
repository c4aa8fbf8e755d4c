package markup;

import java.util.regex.Pattern;

/**
 * Turns a colour value of the settings into one for CSS and SVG attributes: hex digits get their
 * '#' and are lower-cased ("E3E3E7" becomes "#e3e3e7"); other values (names, rgb(...)) are only
 * trimmed.
 */
public class ColorNormalizer {
	private static final Pattern HEX = Pattern.compile("#?(?:[0-9a-fA-F]{3}){1,2}");

	public static String normalize(String color) {
		String value = color.trim();
		if (!HEX.matcher(value).matches()) {
			return value;
		}
		return (value.startsWith("#") ? value : "#" + value).toLowerCase();
	}
}
