package callback;

/**
 * Told once an event is scheduled: with null on success, else with the error.
 */
public interface ScheduleCallback {
    void onResult(Exception error);
}
