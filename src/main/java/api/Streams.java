package api;

/**
 * Makes transports for one destination.
 */
public interface Streams {
}
