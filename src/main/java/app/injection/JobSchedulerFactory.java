/*
 * Supplies a JobScheduler through the ScopedProvider interface. get pulls a context, event store,
 * time source and module config from the four providers, casts each to its type, and passes them
 * to the static provideJobScheduler. That method builds the scheduler through
 * LookupResult.provideJobScheduler and passes the result through Preconditions.checkNotNull with a
 * message for the null case. Every get call queries all four providers again.
 */
package app.injection;

import di.scope.ScopedProvider;

import di.scope.Preconditions;

import android.content.Context;

import jobs.JobScheduler;

import jobs.TimeSource;

import storage.EventStore;

import config.ModuleConfig;

import javax.inject.Provider;

public final class JobSchedulerFactory implements ScopedProvider {


    //~ Instance fields


    private final Provider contextProvider;
    /**
     * The providers are untyped, so get casts their values; a provider yielding the wrong type
     * fails there with ClassCastException.
     */
    private final Provider eventStoreProvider;
    private final Provider timeSourceProvider;
    private final Provider configProvider;


    //~ Constructors


    public JobSchedulerFactory (
        final Provider contextProvider,
        final Provider eventStoreProvider,
        final Provider timeSourceProvider,
        final Provider configProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.timeSourceProvider = timeSourceProvider;
        this.configProvider = configProvider;
    }


    //~ Static methods


    public static JobSchedulerFactory create (
        final Provider contextProvider,
        final Provider eventStoreProvider,
        final Provider timeSourceProvider,
        final Provider configProvider) {
        return
            new JobSchedulerFactory(
                contextProvider,
                eventStoreProvider,
                timeSourceProvider,
                configProvider);
    }

    /**
     * Static so a caller holding already-resolved dependencies can obtain a scheduler without
     * going through providers.
     */
    public static JobScheduler provideJobScheduler (
        final Context context,
        final EventStore eventStore,
        final TimeSource timeSource,
        final ModuleConfig config) {
        return
            Preconditions.checkNotNull(
                LookupResult.provideJobScheduler(context, eventStore, timeSource, config),
                "Cannot return null from a non-@Nullable @Provides method");
    }


    //~ Methods


    @Override public JobScheduler get () {
        return
            provideJobScheduler(
                (Context)contextProvider.get(),
                (EventStore)eventStoreProvider.get(),
                (TimeSource)timeSourceProvider.get(),
                (ModuleConfig)configProvider.get());
    }
}
