/*
 * Hands events to the runtime's executor as dispatch tasks.
 */
package events;

import app.transport.EventDispatchTask;
import app.transport.TransportRuntime;

/**
 * Schedules events for dispatch to their backends on the runtime's executor.
 */
public final class EventScheduler {
    public final TransportRuntime runtime;

    public EventScheduler(TransportRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * Only queues an EventDispatchTask on the runtime executor. Backend lookup and preparation
     * wait until that executor runs the task.
     */
    public final void schedule(EventContext event, EventRecord record) {
        runtime.executor.execute(new EventDispatchTask(runtime, event, record));
    }
}
