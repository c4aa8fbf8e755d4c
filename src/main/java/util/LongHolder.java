package util;

/** A SearchRequest under the name that its callers use. */
public class LongHolder extends SearchRequest {

	public LongHolder(long value) {
		super(value);
	}

	/** Sets the value, such as the id of the dictionary imported last (-1 for none). */
	public synchronized void setActiveId(long value) {
		add(value - get());
	}
}
