/*
 * Stand-in for the renamed Kotlin class reference (under this name in no artifact): it wraps a Java
 * class, which q1.a_2 hands back.
 */
package x1;

public final class b_2 {
	private final Class jClass;

	public b_2(Class jClass) {
		this.jClass = jClass;
	}

	public Class getJClass() {
		return jClass;
	}
}
