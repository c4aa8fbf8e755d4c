package app.dict2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.options.FilterOptions;
import app.config.options.TimedOptions;
import app.engine.callbacks.QueueCallback;
import app.engine.callbacks.TaskCallback;
import app.files.ProgressTask;
import com.cyrezo.fora.android.Start;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The engine's search jobs as DictionaryScreen starts them, on small tab-separated dictionaries
 * imported as the file chooser hands them on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class SearchJobsTest
{
	private static final String WORDS = "cat\ta small animal that purrs\ncatalog\ta list of things\n"
		+ "category\ta class of things\ndog\tan animal that barks\ncow\tan animal that moos\n";

	private final EngineHarness engine;

	public SearchJobsTest() throws Exception
	{
		engine = new EngineHarness();
	}

	/** Imports WORDS as one dictionary of that name and returns its id. */
	private long imported(final String name) throws Exception
	{
		engine.importFile(engine.file(name + ".txt", WORDS));
		for (final Dictionary dictionary : DictionaryManager.dictionariesOf(engine.manager))
		{
			if (dictionary.getName().equals(name)) return dictionary.getId();
		}
		throw new AssertionError(name + " not imported");
	}

	/** Suggestions for a prefix typed in another case: the headwords that start with it. */
	@Test public void suggestionsForAPrefix() throws Exception
	{
		imported("words");
		final String[][] list = {null};
		engine.manager.searchSuggestionsAsync(new QueueCallback()
		{
			@Override public void cancel(final long operationId) {}
			@Override public void postDelayed(final long delay, final Runnable task) {}
			@Override public void onList(final String[] queueContents) { list[0] = queueContents; }
		}, new FilterOptions("Cat"));
		EngineHarness.idle(() -> list[0] != null, 10000);
		assertArrayEquals(Arrays.toString(list[0]), new String[] {"cat", "catalog", "category"}, list[0]);
	}

	private String[] headwordSearch(final String pattern, final boolean wildcard, final long dictId) throws Exception
	{
		final String[][] list = {null};
		engine.manager.enableDictionaryAsync(new TaskCallback()
		{
			@Override public void onMessage(final long taskId, final String text) { list[0] = new String[] {"message: " + text}; }
			@Override public void onList(final long taskId, final String[] result) { list[0] = result; }
			@Override public void onStatus(final int status) {}
			@Override public void postDelayed(final long delay, final Runnable task, final String name) {}
		}, new TimedOptions(pattern, wildcard, dictId));
		EngineHarness.idle(() -> list[0] != null, 10000);
		Arrays.sort(list[0]);
		return list[0];
	}

	/**
	 * A regex matches the headwords; a wildcard takes the regex's characters literally. (What the
	 * wildcard's * and ? stand for are hidden blank literals of SearchTextUtils: not tested.)
	 */
	@Test public void wildcardAndRegexSearch() throws Exception
	{
		final long id = imported("words");
		assertArrayEquals(new String[] {"catalog", "category"}, headwordSearch("^cat.+$", false, id));
		assertArrayEquals(new String[0], headwordSearch("c.t", true, id));
	}

	/**
	 * A misspelling typed, then More → Fuzzy search: the profile's dictionary is offered, and the
	 * list holds the close headwords, best match first; a tap on one opens its article.
	 */
	@Test public void fuzzySearch() throws Exception
	{
		imported("words");
		engine.send("InputChangecatt");
		engine.send("nav://more");
		engine.choose("Fuzzy search");
		final int before = engine.scripts().length();
		engine.choose("words");
		EngineHarness.idle(() -> engine.scripts().indexOf("showList('", before) >= 0, 10000);
		final Matcher list = Pattern.compile("showList\\('([^']*)'").matcher(engine.scripts().substring(before));
		assertTrue(engine.scripts(), list.find());
		final String[] found = list.group(1).split("\n");
		assertEquals(Arrays.toString(found), "cat", found[0]);
		assertTrue(Arrays.toString(found), Arrays.asList(found).contains("catalog"));
		// chooseListItem (scripts.js)
		final int opened = engine.scripts().length();
		engine.send("nav://index,0");
		engine.send("lookup://" + found[0]);
		EngineHarness.idle(() -> engine.scripts().indexOf("a small animal that purrs", opened) >= 0, 5000);
		assertTrue(engine.scripts().indexOf("a small animal that purrs", opened) >= 0);
	}

	/** Builds the full-text index of the dictionary as the upgrade page does. */
	private void indexText(final long dictId) throws Exception
	{
		final ProgressTask progress = new ProgressTask();
		engine.manager.verifyChecksumsAsync(dictId, progress);
		EngineHarness.idle(() -> Dictionary.find(DictionaryManager.dictionariesOf(engine.manager), dictId).hasFullText(), 20000);
	}

	/** The screen's full-text search (its menu action); returns the list that the page shows. */
	private String[] fullTextSearch(final String query) throws Exception
	{
		final int before = engine.scripts().length();
		EngineHarness.ui("applyToggle", engine.screen, query, false);
		EngineHarness.idle(() -> engine.scripts().indexOf("hideProgress();", before) >= 0, 20000);
		EngineHarness.idle(() -> false, 500);
		final Matcher list = Pattern.compile("showList\\('([^']*)'").matcher(engine.scripts().substring(before));
		return list.find() ? list.group(1).split("\n") : new String[0];
	}

	/**
	 * Full-text search lists the headwords of every article whose text holds the word; a lookup
	 * page of the free edition then shows the hits of 5 dictionaries, not 6.
	 */
	@Test public void fullTextSearchAndTheFreeEditionsCap() throws Exception
	{
		for (int i = 0; i < 6; i++)
		{
			indexText(imported("words" + i));
		}
		final String[] found = fullTextSearch("animal");
		assertEquals(Arrays.toString(found), 18, found.length);
		assertEquals(Arrays.asList("cat", "cow", "dog"), Arrays.asList(Arrays.copyOf(found, 3)));

		engine.screen.searchFor("cat");
		EngineHarness.idle(() -> false, 3000);
		assertEquals(5, engine.page().split("small animal that purrs", -1).length - 1);
	}

	/** An empty query finds nothing, and the full-text search says that it can't search it. */
	@Test public void emptyQuery() throws Exception
	{
		indexText(imported("words"));
		assertEquals("", engine.lookup(""));
		assertEquals(0, fullTextSearch(" ").length);
		assertTrue(engine.page().contains("The query has no searchable words."));
	}
}
