/*
 * Stand-in for the renamed Kotlin one-argument function type (under this name in no artifact), which
 * view model initializers are.
 */
package r1;

public interface l_2 {
	Object f(Object argument);
}
