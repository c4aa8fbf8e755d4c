package jobs;

/**
 * Run once at the runtime's start: schedules the uploads of events stored before.
 */
public interface Config {
    void scheduleStoredUploads();
}
