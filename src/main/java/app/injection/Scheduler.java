package app.injection;

import callback.ScheduleCallback;
import transport.DestinationConfigBuilder;
import transport.TransportEvent;

/**
 * Schedules an event for delivery to a destination and tells the callback how that went.
 */
public interface Scheduler {
    void schedule(DestinationConfigBuilder destination, TransportEvent event, ScheduleCallback callback);
}
