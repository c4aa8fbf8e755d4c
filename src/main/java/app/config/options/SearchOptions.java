/*
 * Holds a query plus search flags; ranges starts null and maxResults starts at 100 until a caller
 * changes them.
 */
package app.config.options;

/**
 * Options for search operations
 */
public class SearchOptions {
	public String query;
	public long[] ranges = null;
	public boolean caseSensitive = true;
	public boolean wholeWord = false;
	public boolean enabled = true;
	public boolean highlight = true;
	public int maxResults = 100;
	
	public SearchOptions(String query) {
		this.query = query;
	}
}
