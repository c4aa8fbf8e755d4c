package wiki.markup;

import java.util.regex.Pattern;

/**
 * Escapes text for the HTML page of the web view, cleans article HTML, and builds the page.
 */
public abstract class HtmlEscaper {

	/** One markup tag, for stripping the tags off a text. */
	public static final Pattern TAG_PATTERN = Pattern.compile("<[^>]*>");

	private static final Pattern SCRIPT_PATTERN = Pattern.compile("<script\\b.*?</script\\s*>|<script\\b[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** The text with its markup characters as entities; null gives "". */
	public static String escape(String text) {
		if (text == null) return "";
		StringBuilder out = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/** The text of an element, escaped. */
	public static String forElement(String id, String text) {
		return escape(text);
	}

	/** Article HTML without the scripts it may carry, ready for the web view. */
	public static String sanitize(String html) {
		String previous;
		do {
			previous = html;
			html = SCRIPT_PATTERN.matcher(html).replaceAll("");
		} while (!html.equals(previous));
		return html;
	}

	/** The HTML in a span with this id. */
	public static String wrapSpan(String id, String html) {
		return "<span id=\"" + escape(id) + "\">" + html + "</span>";
	}

	/** The HTML of a page frame: its content in a block with this id. */
	public static String formatLabel(String id, String html) {
		return "<div id=\"" + escape(id) + "\">" + (html == null ? "" : html) + "</div>";
	}

	/**
	 * The whole page loaded into the web view. The style files' contents are written into the page
	 * in order except those at skippedStyles, then the optional nightStyle, platformCss and
	 * layoutCss; flagScript (the window flags) runs first, then the script files' contents, then
	 * script. The extra parts, when given, are added to the head as they are.
	 */
	public static String buildPage(String script, String extraHead1, String flagScript, String[] scriptFiles,
			String extraHead2, String[] styleFiles, int[] skippedStyles, String extraHead3, String nightStyle,
			String platformCss, String layoutCss, String instanceId, String bodyStyle, String body) {
		StringBuilder page = new StringBuilder(4096);
		page.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n")
				.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n");
		if (styleFiles != null) {
			for (int i = 0; i < styleFiles.length; i++) {
				boolean skipped = false;
				for (int k = 0; skippedStyles != null && k < skippedStyles.length; k++) skipped |= skippedStyles[k] == i;
				if (!skipped) appendStyle(page, styleFiles[i]);
			}
		}
		if (nightStyle != null) appendStyle(page, nightStyle);
		for (String css : new String[] {platformCss, layoutCss}) {
			if (css != null) page.append("<style>\n").append(css).append("</style>\n");
		}
		for (String head : new String[] {extraHead1, extraHead2, extraHead3}) {
			if (head != null) page.append(head).append('\n');
		}
		if (flagScript != null) page.append("<script>\n").append(flagScript).append("</script>\n");
		if (scriptFiles != null) {
			for (String file : scriptFiles) page.append("<script>\n").append(file).append("</script>\n");
		}
		if (script != null) page.append("<script>\n").append(script).append("</script>\n");
		page.append("</head><body");
		if (instanceId != null) page.append(" data-instance=\"").append(escape(instanceId)).append('"');
		if (bodyStyle != null) page.append(" style=\"").append(escape(bodyStyle)).append('"');
		return page.append(">\n").append(body == null ? "" : body).append("\n</body></html>").toString();
	}

	private static void appendStyle(StringBuilder page, String css) {
		page.append("<style>\n").append(css).append("</style>\n");
	}
}
