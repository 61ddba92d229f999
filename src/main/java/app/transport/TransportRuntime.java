/*
 * Holds what transport dispatch shares: an executor, the backend registry, an event store and two
 * task runners. The instance fields are set once in the constructor. The static logger is named
 * after EventScheduler, so dispatch warnings appear under that logger.
 */
package app.transport;

import events.EventScheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import registry.BackendRegistry;

import runner.TaskRunner;

import work.WorkItem;

public final class TransportRuntime {
    public final Executor executor;
    public static final Logger LOGGER;
    public final BackendRegistry backendRegistry;
    public final TaskRunner uptimeClock;
    public final TaskRunner wallClock;
    public final WorkItem eventStore;

    static {
        LOGGER = Logger.getLogger(EventScheduler.class.getName());
    }

    public TransportRuntime(Executor executor, BackendRegistry backendRegistry, WorkItem eventStore, TaskRunner uptimeClock, TaskRunner wallClock) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.uptimeClock = uptimeClock;
        this.wallClock = wallClock;
    }
}
