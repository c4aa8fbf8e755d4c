package app.dict2;

import static org.junit.Assert.assertTrue;

import com.cyrezo.fora.android.Start;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Full-text search, then an article opened from its result list: the article gets the words found
 * to highlight, and the more menu offers the next occurrence and the exact matches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class MatchesJobTest
{
	private static String article(final String word, final String text)
	{
		return "<ar><k>" + word + "</k>" + text + "</ar>\n";
	}

	@Test public void articleOfAFullTextResultKeepsItsMatches() throws Exception
	{
		final EngineHarness engine = new EngineHarness();
		engine.importFile(engine.file("fruit.xdxf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<xdxf lang_from=\"ENG\" lang_to=\"ENG\" format=\"visual\"><full_name>Fruit</full_name><description>Test</description>\n"
			+ article("apple", "a red fruit") + article("applesauce", "a sauce of apple fruit") + article("application", "a request")
			+ article("apply", "to put on") + article("apricot", "an orange fruit") + article("banana", "a yellow fruit")
			+ article("band", "a group") + article("bandana", "a scarf") + article("cherry", "a small red fruit")
			+ article("grape", "a fruit of the vine") + "</xdxf>\n"));
		// Options → Upgrade all: the dictionary ticked, Upgrade, then OK (modalConfirmConfirmed(true)).
		engine.send("nav://dict://menu");
		engine.choose("Upgrade all");
		engine.send("nav://multipleChooserApproved" + engine.item("Fruit"));
		engine.send("nav://dialog_confirmedtrue");
		EngineHarness.idle(() -> engine.scripts().contains("modalMessage('dialog_closed','Upgrade'"), 20000);

		// The word typed in the search box, then More → Full-text search.
		engine.send("InputChangefruit");
		engine.send("nav://more");
		int before = engine.scripts().length();
		engine.choose("Full-text search");
		final int searched = before;
		EngineHarness.idle(() -> engine.scripts().indexOf("showList('", searched) >= 0, 20000);
		final Matcher list = Pattern.compile("showList\\('([^']*)'").matcher(engine.scripts().substring(before));
		assertTrue(engine.scripts(), list.find());
		final List<String> found = Arrays.asList(list.group(1).split("\n"));
		assertTrue(found.toString(), found.contains("apple"));

		// A tap on a listed word sends what the list's chooseListItem sends; the article's linkify
		// gets the word found, which the page highlights.
		before = engine.scripts().length();
		engine.send("nav://index," + found.indexOf("apple"));
		engine.send("lookup://apple");
		final int opened = before;
		EngineHarness.idle(() -> engine.scripts().indexOf("linkify(", opened) >= 0, 5000);
		final Matcher linkify = Pattern.compile("linkify\\('[^']*','[^']*',\\d+,\\w+,'([^']*)'\\);").matcher(engine.scripts().substring(before));
		assertTrue(engine.scripts(), linkify.find());
		assertTrue(linkify.group(1), Arrays.asList(linkify.group(1).split("\n")).contains("fruit"));

		// Next occurrence steps to the next match instead of asking; the exact matches toggle.
		for (final String[] entry : new String[][] {{"Next occurrence", "nextOccurrence();"},
			{"Exact matches", "Showing exact matches only (6)."}, {"All matches", "Showing all matches (6)."}})
		{
			engine.send("nav://more");
			before = engine.scripts().length();
			engine.choose(entry[0]);
			assertTrue(engine.scripts(), engine.scripts().indexOf(entry[1], before) >= 0);
		}
	}
}
