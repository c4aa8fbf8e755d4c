/*
 * Stand-in for the CharacterUtils of Lucene's older analysis API (org.apache.lucene.analysis.util),
 * which the served Lucene 9 no longer has: the one call GermanTransliterator makes, counting the
 * code points of a text.
 */
package org.apache.lucene.analysis.util;

public final class CharacterUtils {
	private static final CharacterUtils INSTANCE = new CharacterUtils();

	private CharacterUtils() {
	}

	public static CharacterUtils getInstance() {
		return INSTANCE;
	}

	public int codePointCount(CharSequence text) {
		return Character.codePointCount(text, 0, text.length());
	}
}
