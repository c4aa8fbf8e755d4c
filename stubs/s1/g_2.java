/*
 * Stand-in for the renamed Kotlin constructor marker (under this name in no artifact): a type whose
 * only value callers pass is null.
 */
package s1;

public final class g_2 {
	private g_2() {
	}
}
