package app.dict2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrezo.fora.android.Start;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Find on page from the More menu, then Next occurrence (toolbar button 4, double tap) and Clear
 * highlighting; a find that marks nothing is answered by the page with nav://nf.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class FindOnPageJobTest
{
	private final EngineHarness engine;

	public FindOnPageJobTest() throws Exception
	{
		engine = new EngineHarness();
		engine.importFile(engine.file("fruit.xdxf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<xdxf lang_from=\"ENG\" lang_to=\"ENG\" format=\"visual\"><full_name>Fruit</full_name><description>Test</description>\n"
			+ "<ar><k>apple</k>a red fruit</ar>\n<ar><k>cherry</k>a small red fruit on a long stalk</ar>\n</xdxf>\n"));
		engine.send("InputSubmitcherry");
	}

	/** More → Find on page, the prompt's OK (modalPromptEntered(input.value)); returns the scripts it ran. */
	private String find(final String text) throws Exception
	{
		engine.send("nav://more");
		int before = engine.scripts().length();
		engine.choose("Find on page");
		final Matcher prompt = Pattern.compile("modalPrompt\\('(\\w+)'").matcher(engine.scripts().substring(before));
		assertTrue(engine.scripts(), prompt.find());
		before = engine.scripts().length();
		engine.send("nav://" + prompt.group(1) + text);
		return engine.scripts().substring(before);
	}

	/** The scripts after a double tap on toolbar button 4. */
	private String nextOccurrence() throws Exception
	{
		final int before = engine.scripts().length();
		engine.activity.buttons[4].performClick();
		engine.activity.buttons[4].performClick();
		EngineHarness.idle(() -> false, 1000);
		return engine.scripts().substring(before);
	}

	@Test public void nextOccurrenceAndClearHighlightingAfterAFind() throws Exception
	{
		final String found = find("red");
		assertTrue(found, found.contains("findOnPage('") && found.contains("nextOccurrence();"));
		String next = nextOccurrence();
		assertTrue(next, next.contains("nextOccurrence();"));
		assertFalse(next, next.contains("modalPrompt("));

		engine.send("nav://more");
		final int before = engine.scripts().length();
		engine.choose("Clear highlighting");
		assertTrue(engine.scripts(), engine.scripts().indexOf("clearHighlight();", before) >= 0);

		// A find of zzz: the page's scripts.js runs what the screen sent on the article's text and
		// answers with what it sends.
		final String sent = find("zzz");
		final Context js = Context.enter();
		final String answer;
		try
		{
			final Scriptable page = js.initStandardObjects();
			js.evaluateString(page, "var window = this, sent = [], host = {send: function(command) { sent.push(command); }};"
				+ " var NodeFilter = {SHOW_TEXT: 4}; var document = {getElementById: function(id) { return {style: {}}; },"
				+ " createTreeWalker: function() { var done = false; return {nextNode: function() {"
				+ " this.currentNode = {nodeValue: 'cherry a small red fruit on a long stalk'}; return !done && (done = true); }}; }};"
				+ " function setTimeout() {}", "page", 1, null);
			for (final String name : new String[] {"resources.js", "scripts-base.js", "scripts.js"})
			{
				js.evaluateString(page, new String(Files.readAllBytes(Paths.get("src/main/assets", name)), StandardCharsets.UTF_8), name, 1, null);
			}
			for (final String script : sent.split("\n"))
			{
				if (script.matches("(resetOccurrences|findOnPage|nextOccurrence)\\(.*")) js.evaluateString(page, script, "sent", 1, null);
			}
			answer = Context.toString(js.evaluateString(page, "sent.join('|')", "page", 1, null));
		}
		finally
		{
			Context.exit();
		}
		assertEquals("nav://nf", answer);
		engine.send(answer);
		next = nextOccurrence();
		assertTrue(next, next.contains("modalPrompt('dialog_entered'"));
	}
}
