/*
 * Drives find on page through the screen the way the page would, reading only the scripts the
 * screen wrote after a saved length of the recorded log. The constructor imports a two-article
 * XDXF dictionary and submits cherry, so each test starts on cherry's article. find and
 * nextOccurrence wrap the More-menu prompt and the double tap. The test then replays the find
 * scripts in Rhino on a stub page to get the page's own reply.
 */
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
		// Submits cherry from the search box, so the shown article is cherry's, the text that the
		// stub page below copies.
		engine.send("InputSubmitcherry");
	}

	/** More → Find on page, the prompt's OK (modalPromptEntered(input.value)); returns the scripts it ran. */
	private String find(final String text) throws Exception
	{
		engine.send("nav://more");
		int before = engine.scripts().length();
		engine.choose("Find on page");
		// The prompt's id is read from the modalPrompt call that the choice produced, not fixed
		// here. Only scripts after the saved length are searched, so an earlier prompt can't
		// match.
		final Matcher prompt = Pattern.compile("modalPrompt\\('(\\w+)'").matcher(engine.scripts().substring(before));
		assertTrue(engine.scripts(), prompt.find());
		before = engine.scripts().length();
		// Answers as the prompt's OK does: the id with the text appended, with no separator.
		engine.send("nav://" + prompt.group(1) + text);
		return engine.scripts().substring(before);
	}

	/** The scripts after a double tap on toolbar button 4. */
	private String nextOccurrence() throws Exception
	{
		final int before = engine.scripts().length();
		// Two clicks in a row make the double tap. The idle's condition is never true, so it lasts
		// its whole second and lets the taps' work finish.
		engine.activity.buttons[4].performClick();
		engine.activity.buttons[4].performClick();
		EngineHarness.idle(() -> false, 1000);
		return engine.scripts().substring(before);
	}

	@Test public void nextOccurrenceAndClearHighlightingAfterAFind() throws Exception
	{
		// Saved so that the replay below covers both finds and the double tap between them.
		final int start = engine.scripts().length();
		final String found = find("red");
		assertTrue(found, found.contains("findOnPage('") && found.contains("nextOccurrence();"));
		String next = nextOccurrence();
		assertTrue(next, next.contains("nextOccurrence();"));
		assertFalse(next, next.contains("modalPrompt("));

		// A find of zzz right after: the page's scripts.js runs what the screen sent for both finds on
		// the article's text and answers with what it sends.
		find("zzz");
		// Rhino binds the context to this thread; the finally exits it even if an evaluation
		// throws.
		final Context js = Context.enter();
		final String answer;
		try
		{
			final Scriptable page = js.initStandardObjects();
			// Stub page: host.send records commands in sent, and setTimeout does nothing, so
			// deferred page work never runs. getElementById returns one article node holding
			// cherry's text, and the tree walker steps through its texts().
			js.evaluateString(page, "var window = this, sent = [], host = {send: function(command) { sent.push(command); }};"
				+ " var NodeFilter = {SHOW_TEXT: 4}; function setTimeout() {}"
				+ " function Node(text) { this.nodeValue = text; this.kids = []; this.style = {}; }"
				+ " Node.prototype = {appendChild: function(c) { return this.insertBefore(c, null); },"
				+ " insertBefore: function(c, ref) { if (c.parentNode) c.parentNode.removeChild(c);"
				+ " this.kids.splice(ref ? this.kids.indexOf(ref) : this.kids.length, 0, c); c.parentNode = this; return c; },"
				+ " removeChild: function(c) { this.kids.splice(this.kids.indexOf(c), 1); c.parentNode = null; return c; },"
				+ " replaceChild: function(c, old) { this.insertBefore(c, old); return this.removeChild(old); },"
				+ " splitText: function(at) { var rest = new Node(this.nodeValue.substring(at)), kids = this.parentNode.kids;"
				+ " this.nodeValue = this.nodeValue.substring(0, at); this.parentNode.insertBefore(rest, kids[kids.indexOf(this) + 1]); return rest; },"
				+ " texts: function(out) { for (var i = 0; i < this.kids.length; i++) this.kids[i].nodeValue != null ? out.push(this.kids[i]) : this.kids[i].texts(out); return out; },"
				+ " normalize: function() {}, scrollIntoView: function() {}};"
				+ " Object.defineProperty(Node.prototype, 'firstChild', {get: function() { return this.kids[0]; }});"
				+ " var article = new Node(null); article.appendChild(new Node('cherry a small red fruit on a long stalk'));"
				+ " var document = {getElementById: function(id) { return article; }, createElement: function() { return new Node(null); },"
				+ " createTreeWalker: function(root) { var nodes = root.texts([]), i = -1;"
				+ " return {nextNode: function() { this.currentNode = nodes[++i]; return i < nodes.length; }}; }};", "page", 1, null);
			// Evaluated in this order into one scope, so each file sees what the earlier ones
			// defined.
			for (final String name : new String[] {"resources.js", "scripts-base.js", "scripts.js"})
			{
				js.evaluateString(page, new String(Files.readAllBytes(Paths.get("src/main/assets", name)), StandardCharsets.UTF_8), name, 1, null);
			}
			for (final String script : engine.scripts().substring(start).split("\n"))
			{
				// Only find calls are replayed; other scripts, such as the modalPrompt calls, are
				// skipped.
				if (script.matches("(resetOccurrences|findOnPage|nextOccurrence)\\(.*")) js.evaluateString(page, script, "sent", 1, null);
			}
			answer = Context.toString(js.evaluateString(page, "sent.join('|')", "page", 1, null));
		}
		finally
		{
			Context.exit();
		}
		assertEquals("nav://nf", answer);
		// Hands the reply back to the screen; after a find that marked nothing, the double tap
		// opens the prompt instead of stepping.
		engine.send(answer);
		next = nextOccurrence();
		assertTrue(next, next.contains("modalPrompt('dialog_entered'"));

		// Answers that prompt with red before Clear highlighting is chosen.
		engine.send("nav://dialog_enteredred");
		engine.send("nav://more");
		final int before = engine.scripts().length();
		engine.choose("Clear highlighting");
		assertTrue(engine.scripts(), engine.scripts().indexOf("clearHighlight();", before) >= 0);
	}
}
