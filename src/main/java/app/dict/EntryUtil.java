package app.dict;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Helpers for the suggestion lists that DictionaryIndex.suggest fills.
 */
public final class EntryUtil {

  private EntryUtil()
  {
  }

  /**
   * Orders suggestions for a query: the query itself first (ignoring case), then the terms that
   * start with it, then by level (distance), then alphabetically.
   */
  public static class QueryComparator implements Comparator<Object> {
    private final String query;

    public QueryComparator(final String query)
    {
      this.query = query.toLowerCase();
    }

    private int rank(final String term)
    {
      final String lower = term.toLowerCase();
      return lower.equals(query) ? 0 : lower.startsWith(query) ? 1 : 2;
    }

    @Override
    public int compare(final Object o1, final Object o2)
    {
      final app.dict2.Suggestion s1 = (app.dict2.Suggestion) o1, s2 = (app.dict2.Suggestion) o2;
      int c = Integer.compare(rank(s1.term), rank(s2.term));
      if (c == 0)
        c = Integer.compare(s1.distance, s2.distance);
      return c != 0 ? c : s1.term.compareTo(s2.term);
    }
  }

  public static String[] toStrings(final ArrayList<?> suggestions)
  {
    return app.dict2.Suggestion.toTerms(suggestions);
  }
}
