package transport;

/**
 * An event as the runtime schedules it: when it was sent (wall time and uptime), by which transport,
 * its payload and its code. Made with the builder that {@link #builder()} returns.
 */
public final class TransportEvent {
    private final long eventMillis;
    private final long uptimeMillis;
    private final String transportName;
    private final EncodedPayload payload;
    private final Integer code;

    private TransportEvent(Builder builder) {
        eventMillis = builder.eventMillis;
        uptimeMillis = builder.uptimeMillis;
        transportName = builder.transportName;
        payload = builder.payload;
        code = builder.code;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private long eventMillis;
        private long uptimeMillis;
        private String transportName;
        private EncodedPayload payload;
        private Integer code;

        private Builder() {
        }

        /** Wall time of the send. */
        public Builder setEventMillis(long eventMillis) {
            this.eventMillis = eventMillis;
            return this;
        }

        /** Uptime of the send. */
        public Builder setUptimeMillis(long uptimeMillis) {
            this.uptimeMillis = uptimeMillis;
            return this;
        }

        /** Name of the transport. */
        public Builder setTransportName(String transportName) {
            this.transportName = transportName;
            return this;
        }

        public Builder setEncodedPayload(EncodedPayload payload) {
            this.payload = payload;
            return this;
        }

        /** The event's code, or null. */
        public Builder setCode(Integer code) {
            this.code = code;
            return this;
        }

        public TransportEvent build() {
            return new TransportEvent(this);
        }
    }
}
