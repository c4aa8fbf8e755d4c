package util;

/** A Flag under the name that its callers use. */
public class Toggle extends Flag {

	public Toggle(boolean value) {
		super(value);
	}
}
