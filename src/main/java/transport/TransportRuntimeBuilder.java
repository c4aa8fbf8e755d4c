package transport;

import android.content.Context;
import android.os.SystemClock;

import app.injection.DefaultScheduler;
import app.injection.JobSchedulerFactory;
import app.injection.SchedulerFactory;
import app.injection.TimeSourceFactory;
import clock.ModuleConfig;
import jobs.JobScheduler;
import storage.EventStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Builds the runtime component for the application context: the transport runtime with the wall
 * and uptime clocks, the default scheduler and an event store held in memory. No transport backend
 * is registered in this build, so the scheduler answers each send with the error that names the
 * missing backend.
 */
final class TransportRuntimeBuilder implements RuntimeComponent.Builder {
    private Context applicationContext;

    static RuntimeComponent.Builder builder() {
        return new TransportRuntimeBuilder();
    }

    @Override
    public RuntimeComponent.Builder setContext(Context applicationContext) {
        this.applicationContext = applicationContext;
        return this;
    }

    @Override
    public RuntimeComponent build() {
        return new Component(applicationContext);
    }

    private static final class Component extends RuntimeComponent {
        private final MemoryEventStore eventStore = new MemoryEventStore();
        private final TransportRuntime transportRuntime;

        Component(Context context) {
            ModuleConfig wallClock = System::currentTimeMillis;
            ModuleConfig uptimeClock = SystemClock::elapsedRealtime;
            config.ModuleConfig schedulerConfig = new config.ModuleConfig() { };
            JobScheduler jobScheduler = JobSchedulerFactory.provideJobScheduler(context, eventStore,
                    TimeSourceFactory.provideTimeSource(schedulerConfig), schedulerConfig);
            // The store's lock makes each persist-and-schedule one step.
            DefaultScheduler scheduler = SchedulerFactory.newInstance(Executors.newSingleThreadExecutor(),
                    name -> null, jobScheduler, eventStore, task -> {
                        synchronized (eventStore) {
                            return task.execute();
                        }
                    });
            // The store starts empty, so no earlier uploads are left to schedule.
            transportRuntime = TransportRuntimeFactory.newInstance(wallClock, uptimeClock,
                    scheduler::schedule, eventStore, () -> { });
        }

        @Override
        TransportRuntime getTransportRuntime() {
            return transportRuntime;
        }

        @Override
        EventStore getDbHelper() {
            return eventStore;
        }
    }

    /**
     * Keeps the persisted events of each destination, by name, until the store is closed.
     */
    private static final class MemoryEventStore implements EventStore, jobs.EventStore {
        private final Map<String, List<TransportEvent>> events = new HashMap<>();

        @Override
        public synchronized void persist(DestinationConfigBuilder destination, TransportEvent event) {
            events.computeIfAbsent(destination.getName(), name -> new ArrayList<>()).add(event);
        }

        @Override
        public synchronized void close() {
            events.clear();
        }
    }
}
