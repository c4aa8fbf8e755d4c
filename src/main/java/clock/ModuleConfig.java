package clock;

/**
 * A clock: the current time in milliseconds (wall time or uptime).
 */
public interface ModuleConfig {
    long getTime();
}
