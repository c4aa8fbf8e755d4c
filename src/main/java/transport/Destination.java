package transport;

/**
 * Where events go: a backend's name and the extras it needs.
 */
public interface Destination {
    String getName();

    /** The extras, or null. */
    byte[] getExtras();
}
