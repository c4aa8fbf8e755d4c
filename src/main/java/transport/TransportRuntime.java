/*
 * Application-wide transport runtime: initialize() builds a RuntimeComponent once and
 * getInstance() reads the runtime from it, so initialize must run first. send() turns a request
 * into a TransportEvent stamped with wall-clock and uptime readings and hands it, with the
 * destination set to the event's priority and the callback, to the scheduler. transformerOf()
 * wraps a destination's name, extras and encodings into a factory that points back at this
 * runtime.
 */
package transport;

import android.content.Context;

import jobs.Config;
import jobs.EventStore;
import clock.ModuleConfig;
import app.injection.ByteStream;
import api.Encoding;
import api.LookupResult;
import api.Streams;

import java.util.Collections;
import java.util.Set;

public class TransportRuntime implements Transport {
    private final ModuleConfig uptimeClock;
    private final ModuleConfig wallClock;
    private final ByteStream scheduler;
    private final EventStore eventStore;

    /**
     * Constructing a runtime calls config.scheduleStoredUploads(), so that scheduling happens
     * whenever an instance is built, not when send() is first called.
     */
    TransportRuntime(ModuleConfig wallClock,
                     ModuleConfig uptimeClock,
                     ByteStream scheduler,
                     EventStore eventStore,
                     Config config
    ) {
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.scheduler = scheduler;
        this.eventStore = eventStore;
        config.scheduleStoredUploads();
    }

    /**
     * Both timestamps come from the two clocks at the moment send() calls this; the payload pairs
     * the request's encoding with its payload.
     */
    private TransportEvent createJobInfo(SendRequest sendRequest) {
        return TransportEvent.builder()
                .setEventMillis(wallClock.getTime())
                .setUptimeMillis(uptimeClock.getTime())
                .setTransportName(sendRequest.getTransportName())
                .setEncodedPayload(new EncodedPayload(sendRequest.getEncoding(), sendRequest.getPayload()))
                .setCode(sendRequest.getEvent().getCode())
                .build();
    }

    /**
     * volatile lets the double-checked locking in initialize() publish the built component to
     * threads that call getInstance() without taking the lock.
     */
    private static volatile RuntimeComponent instance = null;

    /**
     * Get instance of TransportRuntime for the application.
     * <p>
     * <p><b>Note</b> Runtime must be initialized before calling this method,
     * calling it without initialization will throw an {@link IllegalStateException}.
     *
     * @throws IllegalStateException when TransportRuntime is not initialized.
     */
    public static TransportRuntime getInstance() {
        // Reading the volatile field once into a local keeps the null check and the later use on
        // the same value.
        RuntimeComponent local = instance;
        if (local == null)
            throw new IllegalStateException("Not initialized!");
        return local.getTransportRuntime();
    }

    /**
     * Destinations that list their encodings get a read-only view of that set; every other
     * destination gets only the "proto" encoding.
     */
    private static Set<Encoding> getEncodings(Destination destination) {
        if (destination instanceof EncodingDestination) {
            return Collections.unmodifiableSet(((EncodingDestination) destination).getSupportedEncodings());
        }
        return Collections.singleton(Encoding.of("proto"));
    }

    /**
     * Initializes a TransportRuntime for the application if it does not exist.
     *
     * @param applicationContext an application context.
     */
    public static void initialize(Context applicationContext) {
        // The unlocked check skips synchronization once a component exists; the second check
        // inside the lock stops two racing callers from each building one. Later calls with a
        // different context are ignored.
        if (instance == null) {
            synchronized (TransportRuntime.class) {
                if (instance == null) {
                    instance =
                            TransportRuntimeBuilder.builder()
                                    .setContext(applicationContext)
                                    .build();
                }
            }
        }
    }

    @Override
    public void send(SendRequest request, LookupResult callback) {
        scheduler.schedule(
                request.getDestination().withPriority(request.getEvent().getPriority()),
                this.createJobInfo(request),
                callback);
    }

    public EventStore getEventStore() {
        return this.eventStore;
    }

    public Streams transformerOf(Destination destination) {
        DestinationConfig config =
                DestinationConfigBuilder.builder()
                        .setBackendName(destination.getName())
                        .setExtras(destination.getExtras())
                        .build();
        return new ExtendedDestinationFactory(getEncodings(destination), config, this);
    }
}
