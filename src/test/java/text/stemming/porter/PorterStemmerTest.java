/*
 * stemAll may return several candidate stems, and the test only requires the expected one among
 * them. stem returns "xyz", a word with no known suffix, unchanged.
 */
package text.stemming.porter;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class PorterStemmerTest {
	@Test
	public void suffixesAreStrippedForSearch() {
		PorterStemmer stemmer = new PorterStemmer();
		assertTrue(Arrays.asList(stemmer.stemAll("stopped")).contains("stop"));
		assertTrue(Arrays.asList(stemmer.stemAll("running")).contains("run"));
		assertTrue(Arrays.asList(stemmer.stemAll("operator")).contains("operate"));
		assertEquals("xyz", stemmer.stem("xyz"));
	}
}
