/*
 * Accepts an event for a named destination and does all the work inside a task handed to the
 * injected executor, so schedule itself returns at once. The task looks up the backend registered
 * under the destination's name, encodes the event with it, then persists the encoded event and
 * schedules a job for the destination within one launcher call. The result goes back through the
 * callback: null on success, otherwise the exception that stopped it.
 */
package app.injection;

import transport.DestinationConfigBuilder;
import transport.TransportEvent;
import transport.TransportRuntime;

import scheduling.TransportBackend;

import scheduling.BackendRegistry;

import callback.ScheduleCallback;

import jobs.JobScheduler;

import storage.EventStore;

import app.task.Launcher;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {


    //~ Static fields/initializers


    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());


    //~ Instance fields


    private final Executor executor;
    private final BackendRegistry backendRegistry;
    private final JobScheduler jobScheduler;
    private final EventStore eventStore;
    private final Launcher transactionRunner;


    //~ Constructors


    public DefaultScheduler (
        final Executor executor,
        final BackendRegistry backendRegistry,
        final JobScheduler jobScheduler,
        final EventStore eventStore,
        final Launcher transactionRunner) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.jobScheduler = jobScheduler;
        this.eventStore = eventStore;
        this.transactionRunner = transactionRunner;
    }


    //~ Methods


    @Override public void schedule (
        final DestinationConfigBuilder destinationConfig,
        final TransportEvent event,
        final ScheduleCallback onComplete) {
        executor.execute(() -> {
            try {
                TransportBackend backend = backendRegistry.get(destinationConfig.getName());
                // A missing backend is reported to the callback as an IllegalArgumentException
                // rather than thrown, and nothing is persisted or scheduled for that event.
                if (backend == null) {
                    String message = String.format(
                        "Transport backend '%s' is not registered", destinationConfig.getName());
                    logger.warning(message);
                    onComplete.onResult(new IllegalArgumentException(message));
                    return;
                }

                TransportEvent transformed = backend.encode(event);
                // Persisting and job scheduling are handed to the launcher together, and the
                // success callback below runs only after launch returns. An exception thrown out
                // of launch skips that call and reaches the catch instead.
                transactionRunner.launch(() -> {
                    eventStore.persist(destinationConfig, transformed);
                    jobScheduler.schedule(
                        destinationConfig,
                        1);
                    return null;
                });
                onComplete.onResult(null);
            } catch (Exception exception) {
                logger.warning("Error scheduling event " + exception.getMessage());
                onComplete.onResult(exception);
            }
        });
    }
}
