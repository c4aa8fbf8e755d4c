package transport;

import api.Encoding;

import java.util.Set;

/**
 * A destination that names the payload encodings it accepts.
 */
public interface EncodingDestination extends Destination {
    Set<Encoding> getSupportedEncodings();
}
