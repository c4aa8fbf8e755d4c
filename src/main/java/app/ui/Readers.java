package app.ui;

import wiki.markup.HtmlEscaper;

/**
 * Reading helpers for page and article text.
 */
public final class Readers {
	private Readers() {
	}

	/** The text of a piece of markup: tags are dropped and character entities too. */
	public static String cleanText(String text) {
		return HtmlEscaper.TAG_PATTERN.matcher(text).replaceAll("").replaceAll("&#?\\w+;", " ");
	}
}
