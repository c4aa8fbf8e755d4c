/*
 * Stand-in for the renamed Kotlin helper (under this name in no artifact) that turns a class
 * reference into its Java class.
 */
package q1;

import x1.b_2;

public final class a_2 {
	private a_2() {
	}

	public static Class a(b_2 classReference) {
		return classReference.getJClass();
	}
}
