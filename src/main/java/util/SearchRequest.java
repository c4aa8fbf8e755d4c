package util;

/**
 * A mutable long that anonymous classes share: a byte count that grows, or a limit that shrinks
 * by negative amounts. LongHolder is this class under another name.
 */
public class SearchRequest {

	private volatile long value;

	public SearchRequest() {
	}

	public SearchRequest(long value) {
		this.value = value;
	}

	public synchronized void add(long delta) { value += delta; }
	public void addSize(long delta) { add(delta); }
	public void consume(long delta) { add(delta); }

	public long get() { return value; }
	public long getSize() { return value; }
	public long remaining() { return value; }
}
