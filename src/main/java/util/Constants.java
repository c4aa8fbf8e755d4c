package util;

/**
 * Shared empty arrays and array helpers.
 */
public abstract class Constants {

	public static final String[] EMPTY_STRINGS = new String[0];
	public static final long[] EMPTY_LONGS = new long[0];
	public static final boolean[] EMPTY_BOOLEANS = new boolean[0];
	public static final int[] EMPTY_INTS = new int[0];
	public static final byte[] EMPTY_BYTES = new byte[0];

	/** Whether the array holds an element equal to the value; a null array holds nothing. */
	public static boolean contains(Object[] array, Object value) {
		if (array != null) {
			for (Object item : array) {
				if (item == null ? value == null : item.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}
}
