package jobs;

import transport.DestinationConfigBuilder;

/**
 * Schedules the upload of a destination's stored events.
 */
public interface JobScheduler {
    void schedule(DestinationConfigBuilder destination, int attemptNumber);
}
