/*
 * Exposes one static, non-final integer identifier read by name elsewhere.
 */
package R;

public abstract class StartupIds {
	public static int androidx_startup = 2131558427;
}
