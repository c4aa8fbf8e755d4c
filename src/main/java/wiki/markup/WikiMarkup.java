/*
 * Converts wiki markup into a single-line HTML fragment headed by a formatted title.
 * renderWikiText runs a fixed chain of passes: it drops references, escapes the content of
 * preserved tags, and rewrites templates through GroupReplacer callbacks. It then cuts delimited
 * regions (tables, templates, timelines, comments, selected links) out of the text using the Span
 * helpers, and turns links into anchors. Last come the line-based cleanups and the final strip
 * patterns. All state is static and is built once in the static initializer; each pass sees only
 * the output of the passes before it, so reordering calls changes the result.
 */
package wiki.markup;

import app.dict3.RenderContext;
import app.ui.Readers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members and nested types, so callers use it through its static methods rather
 * than through instances.
 */
public abstract class WikiMarkup {
	/**
	 * Compiled once in the static block; each pattern is applied at one fixed point in
	 * renderWikiText or its helpers.
	 */
	private static final Pattern selfClosingRefPattern;
	private static final Pattern earlyStripPattern;
	private static final Pattern unicodeTemplatePattern;
	private static final Pattern langTemplatePattern;
	private static final Pattern centerTemplatePattern;
	private static final Pattern smallCapsTemplatePattern;
	private static final Pattern paddingTemplatePattern;
	private static final Pattern abbrTemplatePattern;
	private static final Pattern formatTemplatePattern;
	private static final Pattern secondGroupTemplatePattern;
	private static final Pattern firstGroupTemplatePattern;
	private static final Pattern parenthesizedTemplatePattern;
	private static final Pattern respellTemplatePattern;
	private static final Pattern mathTemplatePattern;
	private static final Pattern nihongoTemplatePattern;
	private static final Pattern hyphenatedTemplatePattern;
	private static final Pattern removableLinkPattern;
	private static final Pattern firstStripPattern;
	private static final Pattern secondStripPattern;
	private static final Pattern thirdStripPattern;
	private static final Pattern horizontalRulePattern;
	private static final Pattern namespacedLabeledLinkPattern;
	private static final Pattern labeledLinkPattern;
	private static final Pattern namespacedLinkPattern;
	private static final Pattern affixedLinkPattern;
	private static final Pattern labeledExternalLinkPattern;
	private static final Pattern bareExternalLinkPattern;
	private static final Pattern wrappedTextPattern;
	private static final Pattern headingPattern;
	private static final Pattern signaturePattern;
	private static final Pattern lineBreakPattern;
	private static final Pattern tagStripPattern;
	private static final Pattern plainTextCheckPattern;
	private static final Pattern finalStripPattern;
	/**
	 * Public divider patterns are tested with matches(), so removeDividers drops a line only when
	 * the whole line fits one of them.
	 */
	public static final Pattern dividerLinePattern;
	public static final Pattern dividerLinePattern2;

	/**
	 * Returns the shared set itself, so the link replacers read the same entries that the static
	 * block added.
	 */
	static HashSet getNamespaces() {
		return namespaces;
	}

	/**
	 * Entries are stored lowercase because the link replacers lowercase the namespace before the
	 * lookup; a found namespace is left out of the link text.
	 */
	private static HashSet namespaces = new HashSet(16);
	/**
	 * Names of tags whose inner text is passed through HtmlEscaper.escape instead of being parsed
	 * further.
	 */
	private static final String[] preservedTags;
	/**
	 * Each row is a template name and its literal replacement; the name is matched only when
	 * wrapped exactly as {{name}}.
	 */
	private static final String[][] escapeTable;

	static Pattern getTagStripPattern() {
		return tagStripPattern;
	}

	static Pattern getPlainTextCheckPattern() {
		return plainTextCheckPattern;
	}

	/**
	 * String.split drops trailing empty strings, so trailing newlines are lost after any
	 * line-based pass, and an empty input gives one empty line.
	 */
	private static String[] splitLines(String text) {
		return text.split("\n");
	}

	/**
	 * Puts a newline between elements and none after the last; an empty list yields an empty
	 * string.
	 */
	private static String joinLines(ArrayList lines) {
		StringBuilder builder = new StringBuilder();
		int j = 0;
		while (j < lines.size()) {
			builder.append((String) lines.get(j));
			if (j != lines.size() - 1)
				builder.append("\n");
			j++;
		}
		return builder.toString();
	}

	/**
	 * Linear scan; an empty array always gives false.
	 */
	public static boolean containsChar(char[] chars, char target) {
		int len = chars.length;
		int j = 0;
		while (j < len) {
			if (chars[j] == target) {
				return true;
			}
			j++;
		}
		return false;
	}

	/**
	 * Whitespace and punctuation do not count as text: null, "" and "-- ** --" are empty, while
	 * "a" or "7" is not.
	 */
	public static boolean isEmptyOfText(String text) {
		char[] chars;
		char ch;
		if (text != null) {
			int count = (chars = text.toCharArray()).length;
			int j = 0;
			for (; j < count; j++) {
				ch = chars[j];
				if (Character.isLetterOrDigit(ch))
					return false;
			}
		}
		return true;
	}

	/**
	 * Runs isEmptyOfText on the result of Readers.cleanText rather than on the raw line.
	 */
	public static boolean isContentEmpty(String text) {
		return isEmptyOfText(Readers.cleanText(text));
	}

	// Keeps at most one blank line in a row and drops lines without text,
	// except horizontal rules.
	public static String collapseBlankLines(String text) {
		String[] lines = splitLines(text);
		ArrayList result = new ArrayList(lines.length);

		boolean previousBlank = false;
		for (String line : lines) {

			// Whitespace-only lines count as blank and only the first of a run is kept, so "a",
			// "", "  ", "b" becomes "a", "", "b".
			if (line.trim().length() == 0) {
				if (!previousBlank) {
					result.add(line);
					previousBlank = true;
				}
			} else {
				// A non-blank line with no letters or digits is dropped unless it is a horizontal
				// rule; either way it ends the blank run.
				if (!isContentEmpty(line) || horizontalRulePattern.matcher(line).matches()) {
					result.add(line);
				}
				previousBlank = false;
			}
		}
		return joinLines(result);
	}

	public static String removeEmptySections(String text) {
		String[] lines = splitLines(text);
		ArrayList result = new ArrayList(lines.length);
		// Every line starts as kept, and both passes below only ever clear flags.
		boolean[] keep = new boolean[lines.length];
		Arrays.fill(keep, true);
		int length = lines.length;
		boolean[] headings = new boolean[length];

		int i = 0;
		while (i < length) {
			// The heading flag is stored before i is advanced, so lines[i] in the test below is
			// the line that follows the heading.
			boolean heading = headings[i] = headingPattern.matcher(lines[i]).matches();
			i++;
			// a blank line directly after a heading is dropped
			if (heading && (i < lines.length) && (lines[i].trim().length() == 0)) {
				keep[i] = false;
			}
		}
		for (i = 0; i < lines.length; i++) {
			if (!headings[i])
				continue;
			int end = i + 1;
			boolean hasText = false;
			// Scans the section body up to the next heading or the end and stops at the first line
			// with a letter or digit.
			for (; (end < lines.length) && (!headings[end]); end++) {
				hasText = !isEmptyOfText(lines[end]);
				if (hasText)
					break;
			}
			if (hasText)
				continue;
			// no text before the next heading: drop the whole section
			while (i < end) {
				keep[i] = false;
				i++;
			}
			// Setting i to end - 1 makes the loop's increment land on the next heading, so that
			// heading is tested as well.
			i = end - 1;
		}
		i = 0;
		while (i < lines.length) {
			if (keep[i])
				result.add(lines[i]);
			i++;
		}
		return joinLines(result);
	}

	/**
	 * Whole lines are removed rather than emptied, so no blank line is left where a divider was.
	 */
	public static String removeDividers(String text) {
		String[] lines = splitLines(text);
		ArrayList result = new ArrayList(lines.length);
		for (String line : lines) {
			if (dividerLinePattern2.matcher(line).matches())
				continue;
			if (dividerLinePattern.matcher(line).matches())
				continue;
			result.add(line);
		}

		return joinLines(result);
	}

	// The first line of an article is its title, the rest is the wiki text.
	public static String renderArticle(String article, final RenderContext ctx) {
		// The article needs at least one CRLF; the title is everything before the first one.
		// Without one, indexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int separator = article.indexOf("\r\n");
		String title = article.substring(0, separator);
		String body = article.substring(separator + 2);

		// Passing false for nullIfEmpty means an article always yields markup, with a placeholder
		// when nothing is left.
		return renderWikiText(title, body, false, ctx);
	}

	/**
	 * Returns ctx.formatTitle(title) followed by the rendered body. It returns null only when
	 * nullIfEmpty is set and the final text has no letters or digits.
	 */
	public static String renderWikiText(String title, String text, boolean nullIfEmpty,
			RenderContext ctx) {
		text = selfClosingRefPattern.matcher(text).replaceAll("");
		// With a null transform, replaceTag drops each match whole, so paired reference tags
		// vanish together with their content.
		text = replaceTag(text, "ref", null);

		int i;

		text = earlyStripPattern.matcher(text).replaceAll("");
		// Each preserved tag is replaced by its escaped inner text; the tags themselves are not
		// kept, because replaceTag appends only the transform result.
		for (i = 0; i < preservedTags.length; i++) {
			text = replaceTag(text, preservedTags[i], new LineTransform() {

				public String transform(String content) {
					return HtmlEscaper.escape(content);
				}
			});
		}

		// The template patterns exclude braces inside arguments, so in a nested template only the
		// innermost one can match on this pass. In each replacer, groups[0] is the whole match.
		text = replaceMatches(text, unicodeTemplatePattern, new GroupReplacer() {
			public String replace(String[] groups) {
				return groups[1];
			}
		});

		// For example, {{lang|fr|bonjour}} gives groups[1] = "fr" and groups[2] = "bonjour", which
		// produce "fr: bonjour".
		text = replaceMatches(text, langTemplatePattern, new GroupReplacer() {
			public String replace(String[] groups) {
				return groups[1] + ": " + groups[2];
			}
		});

		text = replaceMatches(text, centerTemplatePattern, new GroupReplacer() {

			public String replace(String[] groups) {
				return "<div style=\"text-align:center;\">" + groups[1] + "</div>";
			}
		});

		text = replaceMatches(text, smallCapsTemplatePattern, new GroupReplacer() {
			public String replace(String[] groups) {
				return "<span style=\"font-variant:small-caps;\">" + groups[1]
						+ "</span>";
			}
		});

		text = replaceMatches(text, paddingTemplatePattern, new GroupReplacer() {

			public String replace(String[] groups) {
				return "<span style=\"padding-left:" + groups[1] + "";
			}
		});

		// The shown text is matched lazily, so {{abbr|UN|United Nations|x}} yields shown "UN" and
		// target "United Nations|x", which is then cut at the pipe to "United Nations".
		text = replaceMatches(text, abbrTemplatePattern, new GroupReplacer() {
			public String replace(String[] groups) {
				String name = groups[1];
				String shown = groups[2];
				String target = groups[3];

				int pipe = target.indexOf("|");
				if (pipe != -1) {
					target = target.substring(0, pipe).trim();
				}
				if ("abbrlink".equalsIgnoreCase(name)) {
					return "<a href=\"word://" + target + "\">" + shown + "";
				}
				return "<abbr title=\"" + target + "\">" + shown + "</abbr>";
			}
		});

		text = replaceMatches(text, formatTemplatePattern, new GroupReplacer() {
			public String replace(String[] groups) {
				String name = groups[1];
				String content = groups[2];
				// Keeps the text after the first pipe and then after the first '='. For example,
				// {{small|1=text}} has content "1=text", which is reduced to "text".
				int index = content.indexOf("|");
				if (index != -1) {
					content = content.substring(index + 1);
				}
				index = content.indexOf("=");
				if (index != -1) {
					content = content.substring(index + 1);
				}
				// The name is lowercased before the comparisons, and a name that matches none of
				// them returns the bare content.
				name = name.toLowerCase();
				if ("small".equals(name)) {
					return "<small>" + content + "</small>";
				}
				if (("".equals(name)) || ("huge".equals(name))) {
					return "" + content + "";
				}
				if ("bold".equals(name)) {
					return "" + content + "";
				}
				if ("italic".equals(name)) {
					return "" + content + "";
				}
				if ("underline".equals(name)) {
					return "" + content + "";
				}
				if ("sub".equals(name)) {

					return "<sub>" + content + "</sub>";
				}
				if ("".equals(name)) {
					return "" + content + "";
				}
				return content;
			}
		});

		text = replaceMatches(text, secondGroupTemplatePattern, new GroupReplacer() {

			public String replace(String[] groups) {
				return groups[2];
			}
		});

		text = replaceMatches(text, firstGroupTemplatePattern, new GroupReplacer() {

			public String replace(String[] groups) {
				return groups[1];
			}
		});

		text = replaceMatches(text, parenthesizedTemplatePattern, new GroupReplacer() {

			public String replace(String[] groups) {
				// Every pipe inside the argument is removed before the text is wrapped in
				// parentheses.
				return "(" + groups[1].replaceAll("\\|", "") + ")";
			}
		});

		text = replaceMatches(text, respellTemplatePattern, new GroupReplacer() {

			public String replace(String[] groups) {
				// Pipes become hyphens, so {{respell|LAY|tən}} yields "LAY-tən".
				return groups[1].replaceAll("\\|", "-");
			}
		});

		text = replaceMatches(text, mathTemplatePattern, new GroupReplacer() {

			public String replace(String[] groups) {
				return HtmlEscaper.escape(groups[1]);
			}
		});

		text = replaceMatches(text, nihongoTemplatePattern, new GroupReplacer() {

			public String replace(String[] groups) {

				// Example: {{nihongo|Tokyo|東京|Tōkyō}} gives "Tokyo (東京 Tōkyō)", and with an empty
				// first part gives "Tōkyō (東京)". An argument made only of pipes splits into an
				// empty array, so the raw group is returned instead.
				String[] parts = groups[1].split("\\|");
				if (parts.length > 2) {
					if (parts[0].trim().length() == 0) {
						return parts[2] + " (" + parts[1] + ")";
					}
					return parts[0] + " (" + parts[1] + " " + parts[2] + ")";
				}
				if (parts.length > 1) {
					return parts[0] + " (" + parts[1] + ")";
				}
				if (parts.length == 1) {
					return parts[0];
				}
				return groups[1];
			}
		});

		text = replaceMatches(text, hyphenatedTemplatePattern, new GroupReplacer() {

			public String replace(String[] groups) {
				String prefix;
				if (groups[1].contains(""))
					prefix = "";
				else {
					prefix = "";
				}
				// Up to three pipe-separated parts are joined with hyphens; any part after the
				// third is dropped.
				String[] parts = groups[1].split("\\|");
				if (parts.length > 2)
					return prefix + parts[0] + "-" + parts[1] + "-" + parts[2];
				if (parts.length > 1)
					return prefix + parts[0] + "-" + parts[1];
				if (parts.length == 1) {
					return prefix + parts[0];
				}
				return prefix + groups[1];
			}
		});

		// A pattern is compiled for each entry on every call. The name is quoted and the
		// replacement passed through quoteReplacement, so regex and '$' characters are taken
		// literally. Because the closing braces must follow the name directly, {{!}} never matches
		// inside {{!!}}.
		for (i = 0; i < escapeTable.length; i++) {
			text = Pattern.compile("\\{\\{" + Pattern.quote(escapeTable[i][0])
					+ "\\}\\}").matcher(text)
					.replaceAll(Matcher.quoteReplacement(escapeTable[i][1]));
		}
		// Collects every region to cut out of the text, from three separate searches that are
		// merged below.
		ArrayList spans = new ArrayList(32);

		// Table openings are paired with either closing form, templates with "}}", and timeline
		// tags with their end tag. Each pair is searched on its own within findSpans.
		String[][] delimiters = new String[4][];
		String[] pair = new String[2];
		pair[0] = "{|";
		pair[1] = "|}";
		delimiters[0] = pair;

		pair = new String[2];
		pair[0] = "{|";
		pair[1] = "{{end}}";
		delimiters[1] = pair;

		pair = new String[2];
		pair[0] = "{{";
		pair[1] = "}}";
		delimiters[2] = pair;

		pair = new String[2];
		pair[0] = "<timeline>";
		pair[1] = "</timeline>";
		delimiters[3] = pair;

		spans.addAll(Span.findSpans(text, delimiters));

		delimiters = new String[1][];
		pair = new String[2];
		pair[0] = "<!--";
		pair[1] = "-->";
		delimiters[0] = pair;

		spans.addAll(Span.findSpans(text, delimiters));

		String[][] linkDelimiters = new String[1][];
		String[] linkPair = new String[2];
		linkPair[0] = "[[";
		linkPair[1] = "]]";
		linkDelimiters[0] = linkPair;

		// Only those links whose full text, brackets included, matches removableLinkPattern are
		// cut; all other links stay for the link passes below.
		spans.addAll(Span.filterSpans(text,
				Span.findSpans(text, linkDelimiters), removableLinkPattern));

		// Nested spans must go before exclusion, and sorting by start is required because
		// excludeSpans walks the text forward only once.
		Span.removeNestedSpans(spans);
		Span.sortSpans(spans);

		text = Span.excludeSpans(text, spans);
		text = removeDividers(text);

		text = prefixLines(text, new char[] {}, new char[] {}, false, "", new LineTransform() {

			public String transform(String line) {
				return "&bull; " + line;

			}
		});

		text = prefixLines(text, new char[] {}, null, false, "",
				new LineTransform() {
					public String transform(String line) {
						return "" + line + "";
					}
				});

		text = prefixLines(text, new char[] {}, null, false, "", null);

		// The target is cut at the first '#' unless the '#' is its first character, so "#Section"
		// keeps its anchor. A blank label falls back to the target, and the label loses its tags
		// unless it matches plainTextCheckPattern whole.
		text = replaceMatches(text, namespacedLabeledLinkPattern, new GroupReplacer() {

			public String replace(String[] groups) {
				String namespace = groups[1];
				String target = groups[2];
				String label = groups[3];
				if (WikiMarkup.getNamespaces().contains(namespace.toLowerCase())) {
					namespace = null;
				}
				int hash = target.indexOf("#");
				if ((hash != -1) && (hash != 0)) {
					target = target.substring(0, hash);
				}

				if (label.trim().length() == 0) {
					label = target;
				}
				if (!WikiMarkup.getPlainTextCheckPattern().matcher(label)
						.matches()) {
					label = WikiMarkup.getTagStripPattern().matcher(label)
							.replaceAll("");
				}
				return "<a href=\"word://" + target + "\">"
						+ (namespace != null ? namespace + ":" : "") + label + "";
			}
		});

		text = replaceMatches(text, labeledLinkPattern, new GroupReplacer() {

			public String replace(String[] groups) {
				String target = groups[1];
				String label = groups[2];
				int hash = target.indexOf("#");
				if ((hash != -1) && (hash != 0)) {
					target = target.substring(0, hash);
				}
				if (label.trim().length() == 0) {
					label = target;
				}
				if (!WikiMarkup.getPlainTextCheckPattern().matcher(label)
						.matches()) {
					label = WikiMarkup.getTagStripPattern().matcher(label)
							.replaceAll("");
				}
				return "<a href=\"word://" + target + "\">" + label + "";
			}
		});

		// Without a label, the link text is the optional namespace plus the target, after the same
		// '#' cut as above.
		text = replaceMatches(text, namespacedLinkPattern, new GroupReplacer() {

			public String replace(String[] groups) {
				String namespace = groups[1];
				String target = groups[2];
				if (WikiMarkup.getNamespaces().contains(namespace.toLowerCase())) {
					namespace = null;
				}
				int hash = target.indexOf("#");
				if ((hash != -1) && (hash != 0)) {
					target = target.substring(0, hash);
				}
				return "<a href=\"word://" + target + "\">"
						+ (namespace != null ? namespace + ":" : "") + target + "";
			}
		});

		// Letters directly before and after the brackets join the link text but not the href. For
		// example, "un[[happy]]ness" links to "happy" with the text "unhappyness".
		text = replaceMatches(text, affixedLinkPattern, new GroupReplacer() {

			public String replace(String[] groups) {
				String prefix = groups[1];
				String target = groups[2];
				String suffix = groups[3];
				return "<a href=\"word://" + target + "\">" + prefix + target + suffix + "";
			}
		});

		text = replaceMatches(text, labeledExternalLinkPattern, new GroupReplacer() {

			public String replace(String[] groups) {
				return "<a href=\"" + groups[1] + "\">" + groups[2] + "";
			}
		});

		text = replaceMatches(text, bareExternalLinkPattern, new GroupReplacer() {

			public String replace(String[] groups) {
				String url = groups[1];
				return "<a href=\"" + url + "\">" + url + "";
			}
		});

		// A null replacer makes replaceMatches delete every signature.
		text = replaceMatches(text, signaturePattern, null);

		text = collapseBlankLines(text);
		// Must run before the heading replacement below, because it finds sections with
		// headingPattern on lines still in wiki form.
		text = removeEmptySections(text);

		text = replaceMatches(text, headingPattern, new GroupReplacer() {

			public String replace(String[] groups) {
				return "" + groups[2] + "";
			}
		});

		text = firstStripPattern.matcher(text).replaceAll("");

		text = secondStripPattern.matcher(text).replaceAll("");

		text = thirdStripPattern.matcher(text).replaceAll("");

		text = horizontalRulePattern.matcher(text).replaceAll("");
		text = replaceMatches(text, wrappedTextPattern, new GroupReplacer() {

			public String replace(String[] groups) {
				return "" + groups[2] + "";
			}
		});

		text = lineBreakPattern.matcher(text).replaceAll("\n");

		text = finalStripPattern.matcher(text).replaceAll("");

		// Emptiness is judged on the fully processed text, after every strip pass.
		boolean empty = isContentEmpty(text);
		if ((empty) && (nullIfEmpty))
			return null;
		String content = empty ? "<span style=\"color:red;\">"
				+ HtmlEscaper.escape("No Content Found.") + "</span>" : text;
		// Trimming and then removing every newline leaves the body on one line.
		content = content.trim().replaceAll("\n", "");

		return ctx.formatTitle(title) + "" + content;
	}

	/**
	 * Copies the text between matches and appends the replacer's output for each match. groups
	 * holds the whole match at index 0, then each capture group, with null for a group that did
	 * not take part. The matcher runs over the original text, so replacement output is never
	 * re-matched in the same call.
	 */
	public static String replaceMatches(String text, Pattern pattern, GroupReplacer replacer) {
		Matcher matcher = pattern.matcher(text);
		StringBuilder builder = new StringBuilder(text.length() * 2);
		int position = 0;
		while (matcher.find()) {
			builder.append(text, position, matcher.start());
			if (replacer != null) {

				int count = matcher.groupCount() + 1;

				String[] groups = new String[count];
				for (int j = 0; j < count; j++)
					groups[j] = matcher.group(j);
				builder.append(replacer.replace(groups));
			}

			position = matcher.end();
		}

		builder.append(text.substring(position));
		return builder.toString();
	}

	/**
	 * Works only on non-blank lines whose first character is one of the markers; only the first
	 * matching marker applies. The run of leading markers is counted: any character of markerSet,
	 * or repeats of that marker when markerSet is null. Each counted marker is replaced by indent.
	 * Example with marker '*', indent "  " and requireSpace: "** item" has depth 2 and becomes
	 * four spaces plus transform(" item").
	 */
	public static String prefixLines(String text, char[] markers, char[] markerSet, boolean requireSpace,
			String indent, LineTransform transform) {
		String[] lines = splitLines(text);
		ArrayList result = new ArrayList(lines.length);
		for (String line : lines) {
			if (line.trim().length() != 0) {

				int count = markers.length;
				for (int m = 0; m < count; m++) {
					char marker = markers[m];
					if (line.charAt(0) == marker) {
						// count the leading marker characters
						int depth = 0;
						while ((depth < line.trim().length())
								&& (markerSet != null ? containsChar(markerSet,
										line.charAt(depth)) : line
										.charAt(depth) == marker)) {
							depth++;
						}
						// When requireSpace is set, a space must follow the marker run; otherwise
						// the line is left unchanged and the next marker is tried.
						if (!requireSpace
								|| ((depth < line.trim().length()) && (line
										.charAt(depth) == ' '))) {
							StringBuilder builder = new StringBuilder(line
									.length());
							for (int k = 0; k < depth; k++) {
								builder.append(indent);
							}
							String rest = line.substring(depth);
							if (transform != null) {
								builder.append(transform.transform(rest));
							} else {
								builder.append(rest);
							}
							line = builder.toString();
							break;
						}
					}
				}
			}
			result.add(line);
		}
		return joinLines(result);
	}

	/**
	 * Compiles a pattern from tagName on each call. Each match is replaced by the transform of its
	 * first group, or deleted when the transform is null.
	 */
	public static String replaceTag(String text, String tagName, LineTransform transform) {
		Matcher matcher = Pattern.compile(
				"<" + tagName + "" + tagName + ">", 98).matcher(text);
		StringBuilder builder = new StringBuilder(text.length() * 2);
		int position = 0;
		while (matcher.find()) {
			builder.append(text, position, matcher.start());
			if (transform != null) {
				builder.append(transform.transform(matcher.group(1)));
			}
			position = matcher.end();
		}
		builder.append(text.substring(position));
		return builder.toString();
	}

	static {
		// Runs once at class load; every pattern field and table is assigned here before any
		// static method can use them.
		selfClosingRefPattern = Pattern.compile("<ref[^>]*?/>", 74);
		earlyStripPattern = Pattern.compile("", 74);
		unicodeTemplatePattern = Pattern.compile("\\{\\{unicode[\\s]*\\|([^{}]+?)\\}\\}", 106);
		langTemplatePattern = Pattern.compile("\\{\\{lang[-\\|]([a-z\\-]+?)[\\s]*\\|([^{}]+?)\\}\\}", 106);
		centerTemplatePattern = Pattern.compile("\\{\\{center[\\s]*\\|([^{}]+?)\\}\\}", 106);
		smallCapsTemplatePattern = Pattern.compile("\\{\\{smallcaps[\\s]*\\|([^{}]+?)\\}\\}", 106);
		paddingTemplatePattern = Pattern.compile("", 106);
		abbrTemplatePattern = Pattern.compile(
				"\\{\\{(abbr|abbrlink)[\\s]*\\|([^{}]+?)[\\s]*\\|([^{}]+?)[\\s]*\\}\\}",
				106);
		formatTemplatePattern = Pattern
				.compile(
						"\\{\\{(small|big|huge|bold|italic|underline|invisible|sub|sup)[\\s]*\\|([^{}]+?)\\}\\}",
						106);
		secondGroupTemplatePattern = Pattern.compile("");
		firstGroupTemplatePattern = Pattern.compile("", 106);
		parenthesizedTemplatePattern = Pattern.compile("", 106);
		respellTemplatePattern = Pattern.compile("\\{\\{respell[\\s]*\\|([^{}]+?)\\}\\}", 106);
		mathTemplatePattern = Pattern.compile("\\{\\{math[\\s]*\\|([^{}]+?)\\}\\}", 106);
		nihongoTemplatePattern = Pattern.compile("\\{\\{nihongo[\\s]*\\|([^{}]+?)\\}\\}", 106);
		hyphenatedTemplatePattern = Pattern.compile("", 106);
		removableLinkPattern = Pattern.compile("", 106);
		firstStripPattern = Pattern.compile("");
		secondStripPattern = Pattern.compile("");
		thirdStripPattern = Pattern.compile("");
		// Tested line by line in collapseBlankLines, so a "----" line survives there even though
		// it has no letters.
		horizontalRulePattern = Pattern.compile("^----$");
		namespacedLabeledLinkPattern = Pattern.compile("");
		labeledLinkPattern = Pattern.compile("");
		namespacedLinkPattern = Pattern.compile("");
		affixedLinkPattern = Pattern.compile("([^\\s\\p{Punct}]*)\\[\\[([^\\[\\]]+?)\\]\\]([^\\s\\p{Punct}]*)");
		labeledExternalLinkPattern = Pattern.compile("");
		bareExternalLinkPattern = Pattern.compile("");
		wrappedTextPattern = Pattern.compile("");
		headingPattern = Pattern.compile("", 74);
		signaturePattern = Pattern.compile("~~~~");
		lineBreakPattern = Pattern.compile("");
		tagStripPattern = Pattern.compile("", 32);
		plainTextCheckPattern = Pattern.compile("", 32);
		finalStripPattern = Pattern.compile("");
		dividerLinePattern = Pattern.compile("");
		dividerLinePattern2 = Pattern.compile("");

		// Kept lowercase to agree with the lowercased lookups in the link replacers.
		namespaces.add("");
		namespaces.add("");
		namespaces.add("wikipedia");
		namespaces.add("");
		namespaces.add("wiktionary");
		namespaces.add("help");
		namespaces.add("");
		namespaces.add("mw:help");

		preservedTags = new String[] { "nowiki", "math", "syntaxhighlight" };

		// Order between entries does not matter, since each name is matched only with braces
		// directly around it.
		escapeTable = new String[][] { { "!", "&#124;" }, { "!!", "" },
				{ "(!", "" }, { "!)", "" }, { "!-", "&#124;&#45;" },
				{ "-!", "" }, { "!-!", "" }, { ":!:", "&#58;" },
				{ "", "&#34;" }, { "'", "&#39;" }, { "''", "&Prime;" },
				{ "", "" } };
	}

	/**
	 * Receives tag content in replaceTag and the text after the markers in prefixLines.
	 */
	public static abstract interface LineTransform {
		public abstract String transform(String text);
	}

	/**
	 * Receives the whole match at index 0 followed by the capture groups, and returns the text
	 * that replaces the match.
	 */
	public static abstract interface GroupReplacer {
		public abstract String replace(String[] groups);
	}

	/**
	 * A region of text whose start and end are both inclusive indices.
	 */
	public static class Span {
		public int start;
		public int end;

		public boolean containsRange(int rangeStart, int rangeEnd) {
			return (this.start <= rangeStart) && (rangeEnd <= this.end);
		}

		public boolean containsSpan(Span other) {
			return containsRange(other.start, other.end);
		}

		/**
		 * Both ends are counted, so Span(3, 5) has length 3.
		 */
		public int length() {
			return this.end - this.start + 1;
		}

		/**
		 * Equality and hashCode use only start and end, so two spans over the same range are
		 * equal.
		 */
		@Override
		public boolean equals(Object other) {
			if (this == other)
				return true;
			if ((other == null) || (getClass() != other.getClass()))
				return false;

			Span span = (Span) other;

			if (this.end != span.end)
				return false;
			if (this.start != span.start)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			int hash = this.start;
			hash = 31 * hash + this.end;
			return hash;
		}

		public Span(int start, int end) {
			this.start = start;
			this.end = end;
		}

		// Copies the text outside the given spans, which must be sorted by start.
		public static String excludeSpans(String text, ArrayList spans) {
			StringBuilder builder = new StringBuilder(text.length());

			int count = spans.size();
			int position = 0;

			int index = 0;

			while (index < count) {
				int spanStart;
				Span span = (Span) spans.get(index);
				if (position < (spanStart = span.start))
					builder.append(text, position, spanStart);

				// Skips past the span's last character. Example: "ab{{x}}cd" with Span(2, 6)
				// yields "abcd". A span starting before position appends nothing and only moves
				// position forward.
				position = span.end + 1;
				index++;
			}

			builder.append(text.substring(position));

			return builder.toString();
		}

		/**
		 * Marks every span that lies inside another span of different length. Two spans with the
		 * same range are therefore both kept. Removal runs from the highest index down so the
		 * remaining indices stay valid.
		 */
		public static void removeNestedSpans(ArrayList spans) {
			int count = spans.size();
			boolean[] nested = new boolean[count];

			int j = 0;
			while (j < spans.size()) {
				int k = 0;
				while (k < spans.size()) {
					if (j != k) {
						Span outer = (Span) spans.get(j);
						Span inner = (Span) spans.get(k);
						nested[k] = nested[k]
								|| (outer.length() != inner.length()) && (outer.containsSpan(inner));
					}
					k++;
				}
				j++;
			}
			int m = count - 1;
			while (m >= 0) {
				if (nested[m])
					spans.remove(m);
				m--;
			}
		}

		/**
		 * For each delimiter pair, collects opening start indices and closing end indices, the end
		 * being exclusive, in text order. Each resulting Span ends at the closing's last
		 * character.
		 */
		public static ArrayList findSpans(String text, String[][] delimiters) {
			ArrayList spans = new ArrayList(16);
			Matcher matcher;
			for (String[] pair : delimiters) {
				Pattern openPattern = Pattern.compile(Pattern.quote(pair[0]), 66);

				Pattern closePattern = Pattern.compile(Pattern.quote(pair[1]), 66);

				ArrayList openings = new ArrayList(4);
				ArrayList closings = new ArrayList(4);

				matcher = openPattern.matcher(text);
				while (matcher.find())
					openings.add(Integer.valueOf(matcher.start()));
				matcher = closePattern.matcher(text);
				while (matcher.find()) {
					closings.add(Integer.valueOf(matcher.end()));
				}

				// pair each closing with the nearest opening before it
				while ((openings.size() != 0) && (closings.size() != 0)) {
					int found = 0;

					int m = 0;
					while ((m < closings.size()) && (found == 0)) {
						Integer closing = (Integer) closings.get(m);
						int r = openings.size() - 1;
						while ((r >= 0) && (found == 0)) {
							Integer opening = (Integer) openings.get(r);
							if (opening.intValue() < closing.intValue()) {
								spans.add(new Span(opening.intValue(), closing
										.intValue() - 1));

								openings.remove(opening);
								closings.remove(closing);
								found = 1;
							}
							r--;
						}
						if (found == 0) {
							closings.remove(closing);
						}
						m++;
					}

				}

			}

			return spans;
		}

		/**
		 * Keeps, in their original order, only the spans whose inclusive text matches the pattern
		 * in full.
		 */
		public static ArrayList filterSpans(String text, ArrayList spans, Pattern pattern) {
			ArrayList result = new ArrayList(spans.size());

			int j = 0;
			int count = spans.size();

			for (j = 0; j < count; j++) {
				Span span = (Span) spans.get(j);
				if (pattern.matcher(text.substring(span.start, span.end + 1))
						.matches())
					result.add(span);
			}
			return result;
		}

		/**
		 * Collections.sort is stable, so spans with the same start keep the order in which they
		 * were added.
		 */
		public static void sortSpans(ArrayList spans) {
			Collections.sort(spans, new Comparator() {
				public int compare(WikiMarkup.Span first, WikiMarkup.Span second) {

					return Integer.compare(first.start, second.start);
				}

				@Override
				public int compare(Object o1, Object o2) {
					return compare((WikiMarkup.Span) o1, (WikiMarkup.Span) o2);
				}
			});
		}
	}
}
