/*
 * Supplies a TimeSource derived from the ModuleConfig held by its single provider: get casts the
 * provider's value to ModuleConfig and passes it to provideTimeSource, which delegates to
 * Readers.provideTimeSource and passes the result through Preconditions.checkNotNull.
 */
package app.injection;

import di.scope.ScopedProvider;

import di.scope.Preconditions;

import jobs.TimeSource;

import config.ModuleConfig;

import javax.inject.Provider;

public final class TimeSourceFactory implements ScopedProvider {


    //~ Instance fields


    private final Provider provider;


    //~ Constructors


    public TimeSourceFactory (Provider provider) {
        this.provider = provider;
    }


    //~ Static methods


    public static TimeSource provideTimeSource (ModuleConfig config) {
        return
            Preconditions.checkNotNull(
                Readers.provideTimeSource(config),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static TimeSourceFactory create (Provider provider) {
        return new TimeSourceFactory(provider);
    }


    //~ Methods


    @Override public TimeSource get () {
        // The config is fetched from the provider again on each call.
        return provideTimeSource((ModuleConfig)provider.get());
    }
}
