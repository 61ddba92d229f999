/*
 * Runs one of two background jobs, chosen by mode. Mode 0 looks up a transport backend by name
 * and, when it is found, submits the event that backend prepared to the runtime's wall-clock
 * runner, logging any failure instead of throwing. Mode 1 runs a call and posts its result, or
 * null on failure, to a handler.
 */
package app.transport;

import android.os.Handler;

import backends.EventBackend;

import callbacks.ResultCallback;

import calls.BackgroundCall;

import events.EventContext;
import events.EventRecord;

import futures.DualArgTask;

import java.util.logging.Logger;

import registry.Backend;

import work.WorkItem;

public final class EventDispatchTask implements Runnable {
    public final int mode;
    /**
     * These three fields are reused per mode: mode 0 holds runtime, event context and event
     * record, while mode 1 holds call, callback and handler.
     */
    public Object runtime;
    public Object event;
    public Object extra;


    @Override
    public final void run() {
        switch(mode) {
            case 0:
                final TransportRuntime runtime = (TransportRuntime) this.runtime;
                final EventContext event = (EventContext) this.event;
                final String backendName = event.backendName;
                final EventRecord extra = (EventRecord) this.extra;
                final Logger logger = TransportRuntime.LOGGER;
                try {
                    final Backend backend = runtime.backendRegistry.lookup(backendName);
                    // An unregistered backend only logs a warning, and the event is dropped.
                    if (backend == null) {
                        final String str = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(str);
                    }
                    else {
                        runtime.wallClock.submit(new WorkItem(runtime, event, ((EventBackend)backend).prepare(extra), 15));
                    }
                }
                catch (final Exception ex) {
                    logger.warning("Error scheduling event " + ex.getMessage());
                }

                return;
            default:
                final ResultCallback callback = (ResultCallback) this.event;
                Object call;
                try {
                    call = ((BackgroundCall)this.runtime).call();
                }
                catch (final Exception ex2) {
                    // Any exception from the call becomes a null result, so the callback is still
                    // posted.
                    call = null;
                }
                ((Handler)this.extra).post(new DualArgTask(7, callback, call));
        }
    }

    public EventDispatchTask(TransportRuntime runtime, EventContext event, EventRecord extra) {
        mode = 0;
        this.runtime = runtime;
        this.event = event;
        this.extra = extra;
    }

    /**
     * The no-argument form leaves all three fields null; they must be assigned before run.
     */
    public EventDispatchTask() {
        mode = 1;
    }
}
