/*
 * Builds DefaultScheduler instances for the injection framework. get reads an executor, backend
 * registry, job scheduler, event store and launcher from five untyped providers, casts each, and
 * hands them to newInstance, which calls the DefaultScheduler constructor directly. A new
 * DefaultScheduler is made on every get call; create is a static shorthand for the constructor.
 */
package app.injection;

import di.scope.ScopedProvider;

import jobs.JobScheduler;

import storage.EventStore;

import app.task.Launcher;

import scheduling.BackendRegistry;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class SchedulerFactory implements ScopedProvider {


    //~ Instance fields


    private final Provider executorProvider;
    /**
     * Each provider must yield the type that get casts it to, in the constructor-parameter order
     * used there.
     */
    private final Provider backendRegistryProvider;
    private final Provider jobSchedulerProvider;
    private final Provider eventStoreProvider;
    private final Provider transactionRunnerProvider;


    //~ Constructors


    public SchedulerFactory (
        final Provider executorProvider,
        final Provider backendRegistryProvider,
        final Provider jobSchedulerProvider,
        final Provider eventStoreProvider,
        final Provider transactionRunnerProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.jobSchedulerProvider = jobSchedulerProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.transactionRunnerProvider = transactionRunnerProvider;
    }


    //~ Static methods


    public static SchedulerFactory create (
        final Provider executorProvider,
        final Provider backendRegistryProvider,
        final Provider jobSchedulerProvider,
        final Provider eventStoreProvider,
        final Provider transactionRunnerProvider) {
        return
            new SchedulerFactory(
                executorProvider,
                backendRegistryProvider,
                jobSchedulerProvider,
                eventStoreProvider,
                transactionRunnerProvider);
    }

    /**
     * Can be called directly with resolved dependencies, bypassing the providers; the argument
     * order matches the DefaultScheduler constructor.
     */
    public static DefaultScheduler newInstance (
        final Executor executor,
        final BackendRegistry backendRegistry,
        final JobScheduler jobScheduler,
        final EventStore eventStore,
        final Launcher transactionRunner) {
        return
            new DefaultScheduler(
                executor,
                backendRegistry,
                jobScheduler,
                eventStore,
                transactionRunner);
    }


    //~ Methods


    @Override public DefaultScheduler get () {
        // Each provider is queried once per call, in order. A provider returning an unexpected
        // type fails at its cast with ClassCastException before any scheduler is built.
        return newInstance(
            (Executor)executorProvider.get(),
            (BackendRegistry)backendRegistryProvider.get(),
            (JobScheduler)jobSchedulerProvider.get(),
            (EventStore)eventStoreProvider.get(),
            (Launcher)transactionRunnerProvider.get());
    }
}
