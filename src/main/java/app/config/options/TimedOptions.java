/*
 * Holds a name, a timeout, a retry count starting at 1000, and an enabled flag set from useUid.
 */
package app.config.options;

/**
 * Options for timeout operations
 */
public class TimedOptions {
	public String name;
	public boolean enabled;
	public long timeout;
	public int retries = 1000;
	
	public TimedOptions(String name, boolean useUid, long timeout) {
		this.name = name;
		this.enabled = useUid;
		this.timeout = timeout;
	}
}
