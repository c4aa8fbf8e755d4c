package text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextsTest {

	@Test
	public void foldsLettersToAscii() {
		assertEquals("Strasse Arger aeon", new AsciiConverter().convert("Straße Ärger æon"));
	}

	@Test
	public void cutAtDropsAUrlFragment() {
		char[] hash = {'#'};
		assertEquals("http://a/page", Texts.cutAt("http://a/page#sec", hash, false, true));
		assertEquals("http://a/page", Texts.cutAt("http://a/page", hash, false, true));
	}
}
