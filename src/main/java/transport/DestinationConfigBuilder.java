package transport;

/**
 * A destination as the scheduler sees it: the name of its backend. {@link #a()} builds the full
 * {@link DestinationConfig}.
 */
public abstract class DestinationConfigBuilder {

    public abstract String getName();

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private String name;
        private byte[] extras;

        private Builder() {
        }

        /** The backend's name. */
        public Builder b(String name) {
            this.name = name;
            return this;
        }

        /** The extras, or null. */
        public Builder c(byte[] extras) {
            this.extras = extras;
            return this;
        }

        public DestinationConfig a() {
            return new DestinationConfig(name, extras, 0);
        }
    }
}
