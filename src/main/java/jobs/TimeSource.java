package jobs;

/**
 * The timing the job scheduler uses.
 */
public interface TimeSource {
}
