/*
 * Holds one record of word, reading, category, timestamp and source, all public fields set by the
 * constructor.
 */
package app.dict2;

public class FieldEntry
{
	public String word;
	public String reading;
	public String category;
	public long timestamp;
	public String source;
	
	
	public FieldEntry(String word, String reading, String category, long timestamp, String source)
	{
		super();
		this.word = word;
		this.reading = reading;
		this.category = category;
		this.timestamp = timestamp;
		this.source = source;
	}
}
