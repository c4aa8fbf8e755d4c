package util;

/** A DeleteCounter under the name that its callers use. */
public class IntHolder extends DeleteCounter {

	public IntHolder(int value) {
		super(value);
	}
}
