package app.injection;

import api.LookupResult;
import transport.DestinationConfig;
import transport.TransportEvent;

/**
 * The scheduler as the transport runtime sees it: it takes each sent event for its destination.
 */
public interface ByteStream {
    void schedule(DestinationConfig destination, TransportEvent event, LookupResult callback);
}
