package app.injection;

import config.ModuleConfig;
import jobs.TimeSource;

/**
 * Provides the timing of the job scheduler.
 */
public final class Readers {
    private Readers() {
    }

    /**
     * The time source declares nothing that the scheduler reads, so any instance serves.
     */
    public static TimeSource provideTimeSource(ModuleConfig config) {
        return new TimeSource() { };
    }
}
