package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.dict2.EngineHarness;
import com.cyrezo.fora.android.Start;

import java.io.File;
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
import org.robolectric.shadow.api.Shadow;

/**
 * The jobs of the screen's pages and dialogs, from the program's start, each played as the page's
 * own HTML and scripts send it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class PageJobsTest
{
	private final EngineHarness engine;

	public PageJobsTest() throws Exception
	{
		engine = new EngineHarness();
	}

	private static String asset(final String name) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get("src/main/assets", name)), StandardCharsets.UTF_8);
	}

	private void clear()
	{
		((Start.RecordingWebView) Shadow.extract(engine.activity.webView)).scripts.clear();
	}

	private boolean frameEmptied()
	{
		return Pattern.compile("setElement\\('\\w+',''\\);").matcher(engine.scripts()).find();
	}

	/**
	 * Options → Import dictionaries: a folder without dictionaries ticked says so; a folder tapped
	 * opens, and a file of it ticked imports.
	 */
	@Test public void importThroughTheFileChooser() throws Exception
	{
		final File files = engine.activity.getFilesDir();
		new File(files, "notes").mkdirs();
		Files.write(new File(files, "notes/notes.md").toPath(), "# notes\n".getBytes(StandardCharsets.UTF_8));
		new File(files, "dicts").mkdirs();
		Files.write(new File(files, "dicts/words.txt").toPath(), "apple\ta red fruit\n".getBytes(StandardCharsets.UTF_8));

		engine.send("nav://dict://menu");
		engine.choose("Import dictionaries");
		// A tick, then Continue: nav://fileChooserSelected + getMultipleChooserChosenIds(). The screen
		// drops chooser taps that come within 300 ms of the chooser page it just drew.
		EngineHarness.idle(() -> false, 500);
		engine.send("nav://fileChooserSelected" + engine.item("notes"));
		assertTrue(engine.scripts(), engine.scripts().contains("showToast('" + engine.screen.getString("no_dictionaries") + "',"));

		engine.send("nav://dict://menu");
		engine.choose("Import dictionaries");
		engine.send(engine.tap("dicts"));
		final String file = engine.item("words.txt");
		clear();
		EngineHarness.idle(() -> false, 500);
		engine.send("nav://fileChooserSelected" + file);
		engine.answerImport();
		assertTrue(engine.lookup("apple").contains("a red fruit"));
	}

	/** More → Help → OK closes the Help; Settings → back closes the Settings. */
	@Test public void pagesClose() throws Exception
	{
		engine.send("nav://more");
		engine.choose("Help");
		final String ok = engine.tap("OK");
		clear();
		engine.send(ok);
		assertTrue(engine.scripts(), frameEmptied());
		assertFalse(engine.scripts(), engine.scripts().contains("message_title\">Help<"));

		engine.send("nav://more");
		engine.choose("Settings");
		clear();
		engine.activity.onBackPressed();
		EngineHarness.idle(() -> false, 300);
		assertTrue(engine.scripts(), frameEmptied());
		assertFalse(engine.activity.isFinishing());
	}

	/** The loaded page holds its styles and scripts, and with folding on (the default) the style of folding articles. */
	@Test public void thePageHoldsItsStylesAndScripts() throws Exception
	{
		final String page = shadowOf(engine.activity.webView).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<style>\n" + asset("styles.base.css")));
		assertTrue(page.contains("<script>\n" + asset("scripts-base.js")));
		assertTrue(page.contains(".foldable .result_header {"));
	}

	/**
	 * Options → New profile asks for the name with its message; the new profile is then offered in
	 * Switch profile, and the page's dialog marks the current profile without its '#'.
	 */
	@Test public void newProfileAndTheCurrentOne() throws Exception
	{
		engine.send("nav://dict://menu");
		engine.choose("New profile");
		final Matcher prompt = Pattern.compile("modalPrompt\\('(\\w+)','[^']*','([^']*)','[^']*','[^']*','([^']*)'\\);").matcher(engine.scripts());
		assertTrue(engine.scripts(), prompt.find());
		assertEquals(engine.screen.getString("option_profile_add_message"), prompt.group(2));
		assertEquals("", prompt.group(3));
		// OK: modalPromptEntered(input.value).
		engine.send("nav://" + prompt.group(1) + "Travel");

		final Start.RecordingWebView web = Shadow.extract(engine.activity.webView);
		clear();
		engine.send("nav://dict://switch");
		final String dialog = web.scripts.stream().filter(script -> script.startsWith("modalChoose(")).findFirst().get();
		final Context js = Context.enter();
		try
		{
			final Scriptable page = js.initStandardObjects();
			js.evaluateString(page, asset("scripts-dialogs.js"), "scripts-dialogs.js", 1, null);
			js.evaluateString(page, "var shown = []; function openDialog() {}"
				+ " function addDialogButton(parent, label, action, className) { shown.push(label + (className ? ' ' + className : '')); }", "page", 1, null);
			js.evaluateString(page, dialog, "dialog", 1, null);
			final String shown = Context.toString(js.evaluateString(page, "shown.join('|')", "page", 1, null));
			assertTrue(shown, shown.matches("(Default choose_item\\|Travel choose_item list_item_selected|Default choose_item list_item_selected\\|Travel choose_item)\\|Cancel"));
		}
		finally
		{
			Context.exit();
		}
	}

	/** More → Full screen hides the toolbar with the search box; the page's ✕ shows it again. */
	@Test public void fullScreen() throws Exception
	{
		engine.send("nav://more");
		engine.choose("Full screen");
		assertFalse(engine.activity.searchBox.isShown());
		engine.send(engine.tap("&#x2715;"));
		assertTrue(engine.activity.searchBox.isShown());
	}

	/** Two bookmarks, the ⊗ of one tapped: the list, read again from its file, holds the other. */
	@Test public void removingOneBookmark() throws Exception
	{
		engine.importFile(engine.file("words.txt", "apple\ta red fruit\nbanana\ta yellow fruit\n"));
		for (final String word : new String[] {"apple", "banana"})
		{
			engine.send("InputSubmit" + word);
			EngineHarness.idle(() -> engine.scripts().contains("a " + (word.equals("apple") ? "red" : "yellow") + " fruit"), 5000);
			engine.send("nav://more");
			engine.choose("Add bookmark");
		}
		engine.send("nav://more");
		engine.choose("Bookmarks");
		final Matcher remove = Pattern.compile("send\\('(nav://dlist://delete,\\d+)'\\);\">⊗</span>&nbsp;&nbsp;<a [^>]*><big>apple<").matcher(engine.scripts());
		assertTrue(engine.scripts(), remove.find());
		clear();
		engine.send(remove.group(1));
		EngineHarness.idle(() -> engine.scripts().contains("<big>banana</big>"), 3000);
		assertTrue(engine.scripts(), engine.scripts().contains("<big>banana</big>"));
		assertFalse(engine.scripts(), engine.scripts().contains("<big>apple</big>"));
	}

	/** Options → Statistics → View of a dictionary without a description shows its name and the empty description. */
	@Test public void detailsOfADictionaryWithoutDescription() throws Exception
	{
		engine.description = "";
		engine.importFile(engine.file("Plants.txt", "oak\ta tree\n"));
		// The OK of the import's report: modalMessageClosed().
		engine.send("nav://dialog_closed");
		engine.send("nav://dict://menu");
		engine.choose("Statistics");
		engine.send(engine.tap("View"));
		assertTrue(engine.scripts(), engine.scripts().contains("modalMessage('dialog_closed','Plants','','OK');"));
	}

	/** Options → Statistics names a dictionary's languages each in its own tongue. */
	@Test public void statisticsNameTheLanguagesInTheirOwnTongue() throws Exception
	{
		engine.importFile(engine.file("Deutsch-Englisch.txt", "Eiche\tein Baum\n"));
		engine.send("nav://dialog_closed");
		engine.send("nav://dict://menu");
		engine.choose("Statistics");
		assertTrue(engine.scripts(), engine.scripts().contains("border_light\">Deutsch</td><td class=\"stats_cell border_light\">English</td>"));
	}
}
