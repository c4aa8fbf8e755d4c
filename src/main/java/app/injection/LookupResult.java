package app.injection;

import android.content.Context;

import config.ModuleConfig;
import jobs.JobScheduler;
import jobs.TimeSource;
import storage.EventStore;

/**
 * Provides the job scheduler of the transport runtime.
 */
public final class LookupResult {
    private LookupResult() {
    }

    /**
     * The events stay in the store: this build has no upload service for a scheduled job to run
     * (no transport backend is registered, and the platform job service needs one declared), so the
     * scheduler schedules nothing.
     */
    public static JobScheduler provideJobScheduler(Context context, EventStore eventStore,
                                                   TimeSource timeSource, ModuleConfig config) {
        return (destination, attemptNumber) -> { };
    }
}
