/*
 * Rewrites German umlauts and ß, plus ş and ç, as ASCII letter sequences, leaving every other code
 * point unchanged; for example Müller becomes Mueller. The replacement table is sorted once at
 * class load and its code points copied into a parallel array, which transliterate binary-searches
 * for each code point of the input.
 */
package phonetic;

import java.util.Arrays;
import java.util.Comparator;

import org.apache.lucene.analysis.util.CharacterUtils;

public class GermanTransliterator {

	public String transliterate(String input) {
		final int length = CharacterUtils.getInstance().codePointCount(input);
		final StringBuilder builder = new StringBuilder(input.length() * 2);
		// char offset of the current code point
		int pointer = 0;
		// Counts code points, not chars, and advances pointer by charCount, so a surrogate pair is
		// read as one code point and not split.
		for (int i = 0; i < length; i++) {
			final int codePoint = Character.codePointAt(input, pointer);
			final int index = Arrays.binarySearch(CODE_POINTS, codePoint);
			if (index >= 0) {
				builder.append(REPLACEMENTS[index].target);
			} else {
				builder.append(Character.toChars(codePoint));
			}
			pointer += Character.charCount(codePoint);
		}
		return builder.toString();
	}

	public static final Replacement[] REPLACEMENTS = new Replacement[]{
			new Replacement("Ü", "UE"),
			new Replacement("Ö", "OE"),
			new Replacement("Ä", "AE"),
			new Replacement("ß", "SS"),
			new Replacement("Ş", "SCH"),
			new Replacement("Ç", "TSCH"),
			new Replacement("ü", "ue"),
			new Replacement("ö", "oe"),
			new Replacement("ä", "ae"),
			new Replacement("ß", "ss"),
			new Replacement("ş", "sch"),
			new Replacement("ç", "tsch")};

	public static final int[] CODE_POINTS;

	static {
		// Sorting must precede building CODE_POINTS so index i in both arrays names the same
		// entry; comparing these single-char BMP sources by String order matches code point order,
		// which binarySearch requires.
		Arrays.sort(REPLACEMENTS, Replacement.ORDER);
		CODE_POINTS = Replacement.codePointsOf(REPLACEMENTS);
	}

	public static class Replacement {

		public final String source;
		public final int codePoint;
		public final String target;

		public Replacement(String source, String target) {
			this.source = source;
			this.codePoint = Character.codePointAt(source, 0);
			this.target = target;
		}

		public static int[] codePointsOf(Replacement[] replacements) {
			int[] codePoints = new int[replacements.length];
			for (int i = 0; i < replacements.length; i++) {
				codePoints[i] = replacements[i].codePoint;
			}
			return codePoints;
		}

		public static final Comparator ORDER = new Comparator() {

			public int compareSource(Replacement entry1, Replacement entry2) {
				return entry1.source.compareTo(entry2.source);
			}

			@Override
			public int compare(Object entry1, Object entry2) {
				return compareSource((Replacement) entry1, (Replacement) entry2);
			}
		};

		/**
		 * Equality and hash use only the code point, ignoring the target.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			final Replacement that = (Replacement) o;
			return codePoint == that.codePoint;
		}

		@Override
		public int hashCode() {
			return codePoint;
		}
	}
}
