package jobs;

/**
 * The store of the events that the runtime schedules for upload.
 */
public interface EventStore {
}
