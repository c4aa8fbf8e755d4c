package transport;

import api.Encoding;
import api.Streams;

import java.util.Set;

/**
 * Makes transports for one destination of the runtime, in the encodings that it accepts.
 */
final class ExtendedDestinationFactory implements Streams {
    private final Set<Encoding> supportedEncodings;
    private final DestinationConfig destination;
    private final TransportRuntime transportRuntime;

    ExtendedDestinationFactory(Set<Encoding> supportedEncodings, DestinationConfig destination,
                               TransportRuntime transportRuntime) {
        this.supportedEncodings = supportedEncodings;
        this.destination = destination;
        this.transportRuntime = transportRuntime;
    }
}
