package web;

import java.util.regex.Pattern;

/**
 * Patterns for links that a page hands to the screen.
 */
public class UrlPatterns {
	/** An http, https or ftp address, or one that starts with "www.", with no white space in it. */
	public static final Pattern WEB_URL = Pattern.compile("(?i)(?:(?:https?|ftp)://|www\\.)[^\\s]+");
}
