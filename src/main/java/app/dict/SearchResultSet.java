package app.dict;

import java.util.ArrayList;

/**
 * The full-text hits of one dictionary volume. The static helpers turn a list of sets into what
 * the full-text callback hands to the UI: the words found, the headwords found (all, or the exact
 * ones) and a one-line description.
 */
public class SearchResultSet {

  public final long dictId;
  public final String language;
  public final String dictName;
  public final boolean fuzzy;
  public final TermRecord[] records;

  public SearchResultSet(final long dictId, final String language, final String dictName,
                         final boolean fuzzy, final TermRecord[] records)
  {
    this.dictId = dictId;
    this.language = language;
    this.dictName = dictName;
    this.fuzzy = fuzzy;
    this.records = records;
  }

  /**
   * The dictionary names of the sets joined by ", ", each with its hit count in brackets when
   * withCounts is set, e.g. "Dict A (5), Dict B (3)". Fuzzy sets are marked with "~" when
   * markFuzzy is set.
   */
  public static String describe(final ArrayList<SearchResultSet> sets, final boolean markFuzzy,
                                final boolean withCounts)
  {
    final StringBuilder text = new StringBuilder();
    for (final SearchResultSet set : sets) {
      if (text.length() != 0) text.append(", ");
      if (markFuzzy && set.fuzzy) text.append('~');
      text.append(set.dictName);
      if (withCounts) text.append(" (").append(set.records.length).append(')');
    }
    return text.toString();
  }

  /** The words found in the hits' articles, each once: the screen highlights them. */
  public static ArrayList<String> entries(final ArrayList<SearchResultSet> sets)
  {
    final ArrayList<String> entries = new ArrayList<>();
    for (final SearchResultSet set : sets) {
      for (final TermRecord record : set.records) {
        for (final String word : record.aliases) if (word != null && !entries.contains(word)) entries.add(word);
      }
    }
    return entries;
  }

  /**
   * The headwords of the hits, set after set: the screen lists them, and a tap looks one up. With
   * exactOnly, only those of the sets that are not fuzzy (the screen's exact matches).
   */
  public static String[] collectNames(final ArrayList<SearchResultSet> sets, final boolean exactOnly)
  {
    final ArrayList<String> names = new ArrayList<>();
    for (final SearchResultSet set : sets) {
      for (final TermRecord record : set.records) if (!exactOnly || !set.fuzzy) names.add(record.name);
    }
    return Converter.toArray(names);
  }

  public static class Converter {
    public static String[] toArray(final ArrayList<String> list)
    {
      return list.toArray(new String[0]);
    }
  }
}
