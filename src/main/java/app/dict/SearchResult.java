package app.dict;

/**
 * A found headword and its article text. term and key hold the same headword.
 */
public class SearchResult {

  public final String term;
  public final String key;
  public final String data;

  public SearchResult(final String term, final String data)
  {
    this.term = term;
    this.key = term;
    this.data = data;
  }
}
