package transport;

import api.LookupResult;

/**
 * Sends events to their destinations.
 */
public interface Transport {
    void send(SendRequest request, LookupResult callback);
}
