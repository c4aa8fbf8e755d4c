/*
 * Pins the escaping and round trips that Strings provides for page scripts and for index files.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringsTest {

	@Test
	public void escapeJsKeepsPageScriptStringsClosed() {
		// Quotes, newline and backslash get a backslash, and "<" becomes \x3C so "</script>"
		// cannot close the page's script element; null yields "".
		assertEquals("it\\'s \\\"a\\\"\\nb\\\\c \\x3C/script>", Strings.escapeJs("it's \"a\"\nb\\c </script>"));
		assertEquals("", Strings.escapeJs(null));
	}

	@Test
	public void textSentToThePageComesBackUnchanged() {
		String text = "Grüße, 北京 + /";
		assertEquals("R3LDvMOfZSwg5YyX5LqsICsgLw==", Strings.encode64(text));
		assertEquals(text, Strings.decode(Strings.encode64(text)));
		assertEquals("a b#c", Strings.decodeUrl("a%20b%23c"));
	}

	@Test
	public void indexNumbersReadBackAsWritten() {
		String line = "word\t" + Strings.formatLong(1234567890123L) + "\t" + Strings.formatLong(42);
		int tab = line.indexOf('\t', 5);
		// parseLong reads the digits between index 5 and the next tab straight from the line.
		assertEquals(1234567890123L, Strings.parseLong(line, 5, tab));
		assertEquals(42, Strings.parseLong(line.substring(tab + 1)));
	}

	@Test
	public void dictdOffsetsAreBase64Numbers() {
		assertEquals(0, Strings.parseOffset("A"));
		assertEquals(63, Strings.parseOffset("/"));
		// dictd offsets use base-64 digits ordered A–Z, a–z, 0–9, +, /, so "aB" is 26 × 64 + 1 =
		// 1665.
		assertEquals(64 * 26 + 1, Strings.parseOffset("aB"));
	}

	@Test(expected = NumberFormatException.class)
	public void dictdOffsetWithAForeignDigitFails() {
		// '-' is not a base-64 digit, so parsing throws NumberFormatException.
		Strings.parseOffset("a-b");
	}

	@Test
	public void keysAndLanguageCodesAreNormalized() {
		assertEquals("istanbul", Strings.normalize("  ISTANBUL "));
		assertEquals("pt", Strings.toLanguageCode("pt-BR"));
		assertEquals("en", Strings.toLanguageCode("EN_us"));
	}
}
