package app.dict;

import java.util.ArrayList;

/**
 * The engine's suggestion (app.dict2.Suggestion) as DictionaryIndex fills its lists: the
 * distance is the level of the source that found the term (0 exact, 1 transliterated, ...).
 * A list holds each term once, at the lowest level that found it.
 */
public class Suggestion extends app.dict2.Suggestion {

  public Suggestion(final String term, final int level)
  {
    super(term, level);
  }

  public static void addEntries(final ArrayList<Suggestion> list, final String[] words, final int level)
  {
    if (words != null)
      for (final String word : words)
        addSuggestion(list, new Suggestion(word, level));
  }

  public static void addSuggestion(final ArrayList<Suggestion> list, final Suggestion suggestion)
  {
    final int i = list.indexOf(suggestion);
    if (i < 0)
      list.add(suggestion);
    else if (suggestion.distance < list.get(i).distance)
      list.get(i).distance = suggestion.distance;
  }

  public static void addSuggestions(final ArrayList<Suggestion> list, final ArrayList<Suggestion> suggestions)
  {
    for (final Suggestion suggestion : suggestions)
      addSuggestion(list, suggestion);
  }
}
