/*
 * Dependency-injection provider that builds a Suggestion from an Android context and two
 * ModuleConfig clocks. get() resolves each of the three providers on every call and passes the
 * results to newInstance, so each call constructs a new Suggestion. The static create and
 * newInstance let wiring code build the factory or the object directly.
 */
package scheduling;

import android.content.Context;

import javax.inject.Provider;

import di.scope.ScopedProvider;
import clock.ModuleConfig;

public final class SchedulerFactory implements ScopedProvider {
    private final Provider<Context> contextProvider;

    private final Provider<ModuleConfig> wallClockProvider;

    private final Provider<ModuleConfig> uptimeClockProvider;

    public SchedulerFactory(Provider<Context> contextProvider,
                            Provider<ModuleConfig> wallClockProvider,
                            Provider<ModuleConfig> uptimeClockProvider
    ) {
        this.contextProvider = contextProvider;
        this.wallClockProvider = wallClockProvider;
        this.uptimeClockProvider = uptimeClockProvider;
    }

    public static SchedulerFactory create(Provider<Context> contextProvider,
                                          Provider<ModuleConfig> wallClockProvider,
                                          Provider<ModuleConfig> uptimeClockProvider
    ) {
        return new SchedulerFactory(contextProvider, wallClockProvider, uptimeClockProvider);
    }

    /**
     * Argument order is context, wall clock, uptime clock, matching the Suggestion constructor;
     * swapping the two clocks would still compile because both are ModuleConfig.
     */
    public static Suggestion newInstance(Context context,
                                         ModuleConfig wallClock,
                                         ModuleConfig uptimeClock
    ) {
        return new Suggestion(context, wallClock, uptimeClock);
    }

    @Override
    public Suggestion get() {
        return newInstance(contextProvider.get(), wallClockProvider.get(),
                uptimeClockProvider.get());
    }
}
