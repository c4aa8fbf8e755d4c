package storage;

import transport.DestinationConfigBuilder;
import transport.TransportEvent;

import java.io.Closeable;

/**
 * Keeps the events sent to each destination until they are uploaded.
 */
public interface EventStore extends Closeable {
    void persist(DestinationConfigBuilder destination, TransportEvent event);
}
