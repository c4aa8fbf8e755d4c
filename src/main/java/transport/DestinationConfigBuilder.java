package transport;

/**
 * A destination as the scheduler sees it: the name of its backend. {@link #builder()} builds the full
 * {@link DestinationConfig}.
 */
public abstract class DestinationConfigBuilder {

    public abstract String getName();

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String name;
        private byte[] extras;

        private Builder() {
        }

        /** The backend's name. */
        public Builder setBackendName(String name) {
            this.name = name;
            return this;
        }

        /** The extras, or null. */
        public Builder setExtras(byte[] extras) {
            this.extras = extras;
            return this;
        }

        public DestinationConfig build() {
            return new DestinationConfig(name, extras, 0);
        }
    }
}
