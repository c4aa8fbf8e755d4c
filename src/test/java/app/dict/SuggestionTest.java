/*
 * Checks how Suggestion merges candidate terms and how QueryComparator puts the query first, then
 * SearchResultSet's summary, entry list and name lists for full-text results.
 */
package app.dict;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SuggestionTest {
	@Test
	public void eachTermIsSuggestedOnceAtItsBestLevelAndTheQueryLeads() {
		ArrayList<Suggestion> list = new ArrayList<>();
		// "house" and "hose" come again at other levels below; the list still ends with four
		// terms, since "House" and "house" count as different.
		Suggestion.addEntries(list, new String[] {"house", "houses", "hose"}, 2);
		Suggestion.addEntries(list, new String[] {"House", "house"}, 0);
		Suggestion.addSuggestion(list, new Suggestion("hose", 5));
		assertEquals(4, list.size());
		Collections.sort(list, new EntryUtil.QueryComparator("House"));
		assertEquals(Arrays.asList("House", "house", "houses", "hose"), Arrays.asList(EntryUtil.toStrings(list)));
	}

	@Test
	public void fullTextResultsNameTheirDictionaries() {
		TermRecord[] two = {new TermRecord("a", new String[] {"fruit"}, 0, 0), new TermRecord("b", new String[] {"fruit", null}, 0, 0)};
		ArrayList<SearchResultSet> sets = new ArrayList<>(Arrays.asList(
				new SearchResultSet(1, "en", "One", false, two),
				new SearchResultSet(2, "en", "Two", true, new TermRecord[] {new TermRecord("c", new String[] {"fruits"}, 0, 0)})));
		// The set built with true gets a "~" prefix; each set shows its number of records.
		assertEquals("One (2), ~Two (1)", SearchResultSet.describe(sets, true, true));
		// "fruit" occurs in two records but is listed once.
		assertEquals(Arrays.asList("fruit", "fruits"), SearchResultSet.entries(sets));
		assertArrayEquals(new String[] {"a", "b", "c"}, SearchResultSet.collectNames(sets, false));
		// With true, the names from the set built with true (Two) are left out.
		assertArrayEquals(new String[] {"a", "b"}, SearchResultSet.collectNames(sets, true));
	}
}
