package transport;

import api.Encoding;

/**
 * One event to send: its destination, the event, the transport's name and the encoded payload.
 */
public interface SendRequest {
    /** The destination. */
    DestinationConfig getDestination();

    /** The event. */
    Event getEvent();

    /** The name of the transport that sends it. */
    String getTransportName();

    /** The encoding of the payload. */
    Encoding getEncoding();

    /** The encoded payload. */
    byte[] getPayload();

    /**
     * An event as the sender gives it: its code (may be null) and its priority.
     */
    interface Event {
        Integer getCode();

        int getPriority();
    }
}
