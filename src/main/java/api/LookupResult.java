package api;

import callback.ScheduleCallback;

/**
 * Told, once a sent event is scheduled, whether that failed: the send callback is a schedule
 * callback.
 */
public interface LookupResult extends ScheduleCallback {
}
