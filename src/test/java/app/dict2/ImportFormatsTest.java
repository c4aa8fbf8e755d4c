/*
 * Writes a tiny dictionary in each format, imports it through the harness as the file chooser
 * would, and checks that a lookup shows its article. The StarDict and dictd cases build their
 * index from WORDS. They track each definition's offset and length in the data file written beside
 * the index, and base64 renders dictd's numbers.
 */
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
 * Each import format that the code offers: a tiny file written here, imported as the file chooser
 * hands it on, then a word looked up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class ImportFormatsTest
{
	/**
	 * Headword and definition pairs. The definitions are ASCII, so their char counts equal the
	 * UTF-8 byte offsets written into the indexes.
	 */
	static final String[][] WORDS = {{"apple", "a red fruit"}, {"banana", "a yellow fruit"}};

	@Test public void xdxf() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		final String report = engine.importFile(engine.file("fruit.xdxf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<xdxf lang_from=\"ENG\" lang_to=\"ENG\" format=\"visual\"><full_name>Fruit</full_name><description>Test</description>\n"
			+ "<ar><k>apple</k>a red fruit</ar>\n<ar><k>banana</k>a yellow fruit</ar>\n<ar><k>cherry</k>a &lt;small&gt; red fruit</ar>\n</xdxf>\n"));
		assertTrue(report, engine.lookup("banana").contains("a yellow fruit"));
		// An escaped bracket in the text stays text in the article.
		assertTrue(engine.lookup("cherry"), engine.lookup("cherry").contains("a &lt;small&gt; red fruit"));
	}

	/** fruit.ifo, fruit.idx (word, 0, big-endian offset and size) and fruit.dict. */
	@Test public void starDict() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		final ByteArrayOutputStream index = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(index);
		final StringBuilder data = new StringBuilder();
		for (final String[] word : WORDS)
		{
			// Each .idx entry is the word, a NUL, then offset and size as 4-byte big-endian ints
			// from DataOutputStream: apple gets 0 and 11, banana 11 and 14.
			out.write((word[0] + "\0").getBytes(StandardCharsets.UTF_8));
			out.writeInt(data.length());
			out.writeInt(word[1].length());
			data.append(word[1]);
		}
		// idxfilesize carries the .idx length: 6+8 bytes for apple and 7+8 for banana, 29 in all.
		// The .ifo and .dict are written before the .idx is imported.
		engine.file("fruit.ifo", "StarDict's dict ifo file\nversion=2.4.2\nwordcount=2\nidxfilesize=" + index.size()
			+ "\nbookname=Fruit\nsametypesequence=m\n");
		engine.file("fruit.dict", data.toString());
		final String report = engine.importFile(engine.file("fruit.idx", index.toByteArray()));
		assertTrue(report, engine.lookup("banana").contains("a yellow fruit"));
	}

	/** fruit.index (word, offset and size in dictd's base64 digits) and fruit.dict. */
	@Test public void dictd() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		final StringBuilder index = new StringBuilder(), data = new StringBuilder();
		for (final String[] word : WORDS)
		{
			// One tab-separated line per word: headword, base64 offset, base64 size. Here that
			// gives apple A L and banana L O.
			index.append(word[0]).append('\t').append(base64(data.length())).append('\t').append(base64(word[1].length())).append('\n');
			data.append(word[1]);
		}
		engine.file("fruit.dict", data.toString());
		final String report = engine.importFile(engine.file("fruit.index", index.toString()));
		assertTrue(report, engine.lookup("banana").contains("a yellow fruit"));
	}

	/** The index's last line may end without a line break. */
	@Test public void dictdIndexWithoutLastLineBreak() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		engine.file("fruit.dict", "a red fruita yellow fruit");
		// The same numbers the loop above writes, with the final line break dropped.
		final String report = engine.importFile(engine.file("fruit.index", "apple\tA\tL\nbanana\tL\tO"));
		assertTrue(report, engine.lookup("banana").contains("a yellow fruit"));
	}

	static String base64(long number)
	{
		final String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		String text = "";
		// Most significant digit first, so 65 gives BB. The do-while makes 0 give A instead of an
		// empty string. A negative number gives a negative index, and charAt throws.
		do { text = digits.charAt((int) (number % 64)) + text; number /= 64; } while (number > 0);
		return text;
	}

	@Test public void dsl() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		// Header lines start with #, then a blank line. Each headword starts a line, followed by
		// its indented, tagged article.
		final String report = engine.importFile(engine.file("fruit.dsl", "#NAME \"Fruit\"\n#INDEX_LANGUAGE \"English\"\n"
			+ "#CONTENTS_LANGUAGE \"English\"\n\napple\n\t[m1][trn]a red fruit[/trn][/m]\nbanana\n\t[m1][trn]a yellow fruit[/trn][/m]\n"));
		assertTrue(report, engine.lookup("banana").contains("a yellow fruit"));
	}

	@Test public void tabSeparatedText() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		final String report = engine.importFile(engine.file("words.txt", "apple\ta red fruit\nbanana\ta yellow fruit\n"));
		assertTrue(report, engine.lookup("banana").contains("a yellow fruit"));
	}
}
