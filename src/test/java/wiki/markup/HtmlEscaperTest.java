/*
 * Checks HtmlEscaper's escaping, script removal and page assembly, then the XmlParsers escaping
 * read back through an XmlPullParser, and Escaper's index-term cleanup.
 */
package wiki.markup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.io.StringReader;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

public class HtmlEscaperTest {

	@Test
	public void pageTextShowsAsTextNotMarkup() {
		// The five HTML-special characters become entities, the apostrophe as &#39;; null yields
		// "".
		assertEquals("&lt;b&gt;Tom &amp; &quot;Jerry&quot; &#39;s&lt;/b&gt;", HtmlEscaper.escape("<b>Tom & \"Jerry\" 's</b>"));
		assertEquals("", HtmlEscaper.escape(null));
	}

	@Test
	public void sanitizeDropsScriptsAndKeepsTheArticle() {
		// The script element goes whatever its case, its attributes or a space before the closing
		// bracket, and the text around it stays.
		assertEquals("<p>a</p><i>b</i>", HtmlEscaper.sanitize("<p>a</p><SCRIPT type=x>alert(1)\n</script ><i>b</i>"));
	}

	@Test
	public void thePageHoldsAllStylesButTheSkippedOnes() {
		String page = HtmlEscaper.buildPage("var s;", null, "window['x'] = 1;", new String[] {"var a;"}, null,
				new String[] {".base{}", ".classic{}", ".modern{}", ".night{}"}, new int[] {1, 3}, null, ".night{}",
				null, null, "id1", "color: red;", "<div id=\"HOME\"></div>");
		// .base and .modern each get their own style element, while .classic, at index 1 of the
		// skip array, is left out.
		assertTrue(page.contains("<style>\n.base{}</style>") && page.contains("<style>\n.modern{}</style>"));
		assertFalse(page.contains(".classic"));
		// Script order in the page: "window['x'] = 1;" first, then the array's script, then "var
		// s;".
		assertTrue(page.indexOf("window['x']") < page.indexOf("var a;") && page.indexOf("var a;") < page.indexOf("var s;"));
		// The style string becomes the style attribute of the element that directly precedes the
		// body HTML.
		assertTrue(page.contains("style=\"color: red;\">\n<div id=\"HOME\"></div>"));
	}

	@Test
	public void escapedXmlReadsBackThroughTheParser() throws Exception {
		XmlPullParser parser = XmlParsers.newParser();
		parser.setInput(new StringReader("<e k=\"" + XmlParsers.escape("a<\"b\"&'c'") + "\">" + XmlParsers.escapeText("x<y&z") + "</e>"));
		assertEquals(XmlPullParser.START_TAG, parser.next());
		// attributesOf rebuilds the attributes as escaped source text, with &apos; for the
		// apostrophe, while getAttributeValue returns the decoded value.
		assertEquals(" k=\"a&lt;&quot;b&quot;&amp;&apos;c&apos;\"", XmlParsers.attributesOf(parser));
		assertEquals("a<\"b\"&'c'", parser.getAttributeValue(0));
		assertEquals("x<y&z", parser.nextText());
	}

	@Test
	public void indexTermsLoseTheirSeparators() {
		// Tab, newline and carriage return each become a space, so "a\tb\nc\r" turns into "a b c
		// ".
		assertEquals("a b c ", Escaper.escape("a\tb\nc\r"));
	}
}
