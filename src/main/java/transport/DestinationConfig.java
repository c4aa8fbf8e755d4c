package transport;

/**
 * A destination: the backend's name, its extras and the priority of what is sent to it.
 */
public final class DestinationConfig extends DestinationConfigBuilder {
    private final String name;
    private final byte[] extras;
    private final int priority;

    DestinationConfig(String name, byte[] extras, int priority) {
        this.name = name;
        this.extras = extras;
        this.priority = priority;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The same destination with the given priority. */
    public DestinationConfig withPriority(int priority) {
        return new DestinationConfig(name, extras, priority);
    }
}
