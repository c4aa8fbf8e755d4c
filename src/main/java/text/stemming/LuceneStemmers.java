package text.stemming;

import org.apache.lucene.analysis.br.BrazilianStemmer;
import org.apache.lucene.analysis.de.GermanStemmer;
import org.tartarus.snowball.SnowballStemmer;

/**
 * Adapters that make the stemmers of lucene-analysis-common serve as a {@link Stemmer}, one per
 * kind of their API: char array stemmers, Snowball stemmers, and the two with a protected
 * String stem(String).
 */
public final class LuceneStemmers {

	/** The form of Lucene's char array stemmers: stems s[0..len) in place, returns the new length. */
	public interface CharStem {
		int stem(char[] s, int len);
	}

	private LuceneStemmers() {
	}

	public static Stemmer of(final CharStem stemmer) {
		return w -> {
			final char[] s = w.toCharArray();
			return new String(s, 0, stemmer.stem(s, s.length));
		};
	}

	public static Stemmer of(final SnowballStemmer stemmer) {
		return w -> {
			stemmer.setCurrent(w);
			stemmer.stem();
			return stemmer.getCurrent();
		};
	}

	public static class Brazilian extends BrazilianStemmer implements Stemmer {
		@Override
		public String stem(final String w) {
			return super.stem(w);
		}
	}

	/** Lucene's GermanStemmer is the Caumanns algorithm. */
	public static class CaumannsGerman extends GermanStemmer implements Stemmer {
		@Override
		public String stem(final String w) {
			return super.stem(w);
		}
	}
}
