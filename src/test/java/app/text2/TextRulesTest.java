package app.text2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextRulesTest
{
	/** A letter outside the basic plane (U+20000) is read whole, and the text after it stays. */
	@Test public void textAfterALetterOutsideTheBasicPlaneStays()
	{
		final String text = "\uD840\uDC00a-bb1";
		assertEquals("\uD840\uDC00abb1", SearchTextUtils.keepLettersAndDigits(text));
		assertEquals("\uD840\uDC00a-b1", SearchTextUtils.collapseRepeats(text));
		assertEquals(5, TextHelper.countLetterOrDigits(text));
		assertArrayEquals(new String[] {"\uD840\uDC00a", "bb1"}, TextHelper.splitWords(text));
	}

	/** A text cut to a width keeps that width, the three dots included. */
	@Test public void aFittedTextKeepsItsWidth()
	{
		assertEquals("abcd...", TextHelper.fitToWidth("abcdefghij", 7, false));
		assertEquals("...ghij", TextHelper.fitToWidth("abcdefghij", 7, true));
	}

	/** Padding that adds on neither side leaves the text as it is. */
	@Test(timeout = 5000) public void paddingOnNeitherSideEnds()
	{
		assertEquals("ab", TextHelper.pad("ab", 5, false, false, "x"));
	}
}
