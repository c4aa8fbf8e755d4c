package util;

/**
 * A boolean that threads and anonymous classes share; StopFlag, Toggle and BoolHolder are this
 * class under the names their callers use.
 */
public class Flag {

	private volatile boolean value;

	public Flag() {
	}

	public Flag(boolean value) {
		this.value = value;
	}

	public void set(boolean value) {
		this.value = value;
	}

	public boolean get() {
		return value;
	}

	public boolean isSet() {
		return value;
	}
}
