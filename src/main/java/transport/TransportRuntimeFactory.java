/*
 * Provider that builds a TransportRuntime from two ModuleConfig clocks, a ByteStream scheduler, an
 * EventStore and a Config. get() resolves all five providers and passes them in constructor order
 * to newInstance, which calls the TransportRuntime constructor directly; create() is a static way
 * to build the factory itself.
 */
package transport;

import javax.inject.Provider;

import di.scope.ScopedProvider;
import jobs.Config;
import jobs.EventStore;
import clock.ModuleConfig;
import app.injection.ByteStream;

public final class TransportRuntimeFactory implements ScopedProvider {
    private final Provider<ModuleConfig> wallClockProvider;

    private final Provider<ModuleConfig> uptimeClockProvider;

    private final Provider<ByteStream> schedulerProvider;

    private final Provider<EventStore> eventStoreProvider;

    private final Provider<Config> configProvider;

    /**
     * Both clock providers share the type Provider<ModuleConfig>, so only parameter position tells
     * the wall clock from the uptime clock; get() keeps that order.
     */
    public TransportRuntimeFactory(Provider<ModuleConfig> wallClockProvider,
                                   Provider<ModuleConfig> uptimeClockProvider,
                                   Provider<ByteStream> schedulerProvider,
                                   Provider<EventStore> eventStoreProvider,
                                   Provider<Config> configProvider
    ) {
        this.wallClockProvider = wallClockProvider;
        this.uptimeClockProvider = uptimeClockProvider;
        this.schedulerProvider = schedulerProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
    }

    public static TransportRuntimeFactory create(Provider<ModuleConfig> wallClockProvider,
                                                 Provider<ModuleConfig> uptimeClockProvider,
                                                 Provider<ByteStream> schedulerProvider,
                                                 Provider<EventStore> eventStoreProvider,
                                                 Provider<Config> configProvider
    ) {
        return new TransportRuntimeFactory(wallClockProvider, uptimeClockProvider,
                schedulerProvider, eventStoreProvider, configProvider);
    }

    /**
     * The constructor calls scheduleStoredUploads() on the config, so building an instance does
     * that work too.
     */
    public static TransportRuntime newInstance(ModuleConfig wallClock,
                                               ModuleConfig uptimeClock,
                                               ByteStream scheduler,
                                               EventStore eventStore,
                                               Config config
    ) {
        return new TransportRuntime(wallClock, uptimeClock, scheduler, eventStore, config);
    }

    /**
     * Each call resolves every provider again and constructs a new TransportRuntime, so repeated
     * calls also repeat the stored-upload scheduling noted on newInstance.
     */
    @Override
    public TransportRuntime get() {
        return newInstance(wallClockProvider.get(), uptimeClockProvider.get(),
                schedulerProvider.get(), eventStoreProvider.get(), configProvider.get());
    }
}
