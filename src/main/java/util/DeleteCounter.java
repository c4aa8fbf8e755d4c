package util;

/**
 * A mutable int that anonymous classes share: a counter, an index or the last parser event, read
 * and written under the names each caller gives it. IntHolder is this class under another name.
 */
public class DeleteCounter {

	private int value;

	public DeleteCounter() {
	}

	public DeleteCounter(int value) {
		this.value = value;
	}

	public int get() { return value; }
	public int count() { return value; }
	public int current() { return value; }
	public int value() { return value; }
	public int getValue() { return value; }
	public int getEvent() { return value; }
	public int getEventType() { return value; }

	public void set(int value) { this.value = value; }
	public void setValue(int value) { this.value = value; }
	public void setEvent(int value) { this.value = value; }
	public void setEventType(int value) { this.value = value; }

	public void add(int delta) { value += delta; }
	public void increment() { value++; }
	public void tick() { value++; }
	public void advance() { value++; }
}
