/*
 * Stand-in for the renamed Kotlin intrinsics (under this name in no artifact) that the lifecycle and
 * saved-state pieces call: a null check of a parameter and a null-safe equality.
 */
package s1;

import java.util.Objects;

public final class k_2 {
	private k_2() {
	}

	/** Throws NullPointerException naming the parameter when the value is null. */
	public static void e(Object value, String paramName) {
		if (value == null)
			throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
	}

	/** Null-safe equality. */
	public static boolean a(Object first, Object second) {
		return Objects.equals(first, second);
	}
}
