package scheduling;

/**
 * Finds the transport backend registered under a destination's name, or null.
 */
public interface BackendRegistry {
    TransportBackend get(String name);
}
