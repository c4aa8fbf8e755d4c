package transport;

import api.Encoding;

/**
 * One event to send: its destination, the event, the transport's name and the encoded payload.
 */
public interface SendRequest {
    /** The destination. */
    DestinationConfig f();

    /** The event. */
    Event c();

    /** The name of the transport that sends it. */
    String g();

    /** The encoding of the payload. */
    Encoding b();

    /** The encoded payload. */
    byte[] d();

    /**
     * An event as the sender gives it: its code (may be null) and its priority.
     */
    interface Event {
        Integer a();

        int c();
    }
}
