package scheduling;

import transport.TransportEvent;

/**
 * Delivers events to one destination; encode prepares an event for it before it is stored.
 */
public interface TransportBackend {
    TransportEvent encode(TransportEvent event);
}
