package util;

/** A SearchRequest under the name that its callers use. */
public class LongHolder extends SearchRequest {

	public LongHolder(long value) {
		super(value);
	}
}
