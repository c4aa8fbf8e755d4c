package util;

/** A Flag under the name that its callers use. */
public class BoolHolder extends Flag {

	public BoolHolder(boolean value) {
		super(value);
	}
}
