package app.dict2;

import static org.junit.Assert.assertTrue;

import com.cyrezo.fora.android.Start;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The article that a lookup shows, rendered as HTML by the renderer of its format (the format's
 * own markup, not only its text), in the screen's own RenderContext. (MediaWiki articles are not
 * checked: WikiMarkup's patterns are hidden blank literals, and rendering throws on them.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class ArticleRenderingTest
{
	private static void assertContains(final String expected, final String html)
	{
		assertTrue(html, html.contains(expected));
	}

	@Test public void eachFormatsRendererMarksUpItsArticles() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		engine.importFile(engine.file("text.txt", "cat\ta pet, see {dog}\n"));
		engine.importFile(engine.file("x.xdxf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xdxf lang_from=\"ENG\" lang_to=\"ENG\""
			+ " format=\"visual\"><full_name>X</full_name><description>X</description>\n<ar><k>apple</k> <tr>'apl</tr> <ex>an apple a day</ex></ar>\n</xdxf>\n"));
		engine.importFile(engine.file("d.dsl", "#NAME \"D\"\n#INDEX_LANGUAGE \"English\"\n#CONTENTS_LANGUAGE \"English\"\n\n"
			+ "house\n\t[m1][trn]dom[/trn] <<home>>[/m]\n"));
		final String dictd = "bird\na <small> animal";
		engine.file("b.dict", dictd);
		engine.importFile(engine.file("b.index", "bird\tA\t" + (char) ('A' + dictd.length()) + "\n"));
		final String html = "<b>fish</b> swims";
		final ByteArrayOutputStream index = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(index);
		out.write("fish\0".getBytes(StandardCharsets.UTF_8));
		out.writeInt(0);
		out.writeInt(html.length());
		engine.file("f.ifo", "StarDict's dict ifo file\nversion=2.4.2\nwordcount=1\nidxfilesize=" + index.size()
			+ "\nbookname=F\nsametypesequence=h\n");
		engine.file("f.dict", html);
		engine.importFile(engine.file("f.idx", index.toByteArray()));

		// Text (braces become links), XDXF, DSL, dictd (the headword line, the rest escaped) and
		// StarDict of type h (HTML as it is).
		assertContains("<span class=\"article_title\">cat</span><br>a pet, see <hyperlink>dog</hyperlink>", engine.lookup("cat"));
		assertContains("<span class='article_transcription'>'apl</span> <div class='article_example'>an apple a day</div>", engine.lookup("apple"));
		assertContains("<span class='article_translation'>dom</span> <a href=\"word://home\">home</a>", engine.lookup("house"));
		assertContains("<span class=\"article_title\">bird</span><br>a &lt;small&gt; animal", engine.lookup("bird"));
		assertContains("<span class=\"article_title\">fish</span><br><b>fish</b> swims", engine.lookup("fish"));
	}
}
