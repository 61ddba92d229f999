/*
 * Tests event scheduling through EventScheduler and TransportRuntime, using a fake executor and
 * fake runners that only record work, so each stage runs only when the test triggers it. It checks
 * that prepared records reach the store through the wall-clock runner, and that unknown or failing
 * backends are logged without submitting any work. It also checks that EventDispatchTask, used as
 * a background call, posts its result, or null on failure, to a Handler's looper.
 */
package app.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import backends.EventBackend;

import callbacks.ResultCallback;

import calls.BackgroundCall;

import events.EventContext;
import events.EventRecord;
import events.EventScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import registry.BackendRegistry;

import work.WorkItem;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    /**
     * Collects the runnables handed to the runtime executor instead of running them.
     */
    final List<Runnable> executed = new ArrayList<>();
    /**
     * Records items submitted to the first runner; no test here expects any.
     */
    final List<WorkItem> uptime = new ArrayList<>();
    /**
     * Records items submitted to the second runner, which is where scheduled events are expected
     * to arrive.
     */
    final List<WorkItem> wallClock = new ArrayList<>();
    final BackendRegistry registry = new BackendRegistry();
    /**
     * A kind-0 WorkItem whose items list serves as the runtime's event store; running it does
     * nothing.
     */
    final WorkItem store = new WorkItem(null, null, null, 0);
    final TransportRuntime runtime = new TransportRuntime(executed::add, registry, store, uptime::add, wallClock::add);
    final EventScheduler scheduler = new EventScheduler(runtime);

    void runExecuted() {
        // Runs the queued tasks and then clears the list, so each call runs only the tasks queued
        // since the previous call.
        executed.forEach(Runnable::run);
        executed.clear();
    }

    @Test
    public void eventsAreStoredUnderTheirBackends() {
        EventRecord preparedA = new EventRecord();
        EventRecord preparedB = new EventRecord();
        registry.backends.put("a", (EventBackend) record -> preparedA);
        registry.backends.put("b", (EventBackend) record -> preparedB);
        EventContext toA = new EventContext("a");
        EventContext toB = new EventContext("b");
        scheduler.schedule(toA, new EventRecord());
        scheduler.schedule(toB, new EventRecord());
        // Scheduling only queues a task, so nothing reaches a runner before runExecuted.
        assertTrue(wallClock.isEmpty());

        runExecuted();
        assertTrue(uptime.isEmpty());
        // Running the submitted items stores them in submission order, each with the record its
        // backend prepared rather than the record that was scheduled.
        wallClock.forEach(WorkItem::run);
        assertEquals(2, store.items.size());
        assertSame(toA, store.items.get(0).event);
        assertSame(preparedA, store.items.get(0).record);
        assertSame(toB, store.items.get(1).event);
        assertSame(preparedB, store.items.get(1).record);
    }

    @Test
    public void unknownOrFailingBackendsAreLoggedAndSubmitNothing() {
        List<String> warnings = new ArrayList<>();
        java.util.logging.Handler capture = new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Captures java.util.logging warnings from TransportRuntime.LOGGER; the handler is removed
        // in finally so it does not carry over into other tests.
        TransportRuntime.LOGGER.addHandler(capture);
        try {
            registry.backends.put("broken", (EventBackend) record -> {
                throw new IllegalStateException("disk full");
            });
            scheduler.schedule(new EventContext("missing"), new EventRecord());
            scheduler.schedule(new EventContext("broken"), new EventRecord());
            runExecuted();
        } finally {
            TransportRuntime.LOGGER.removeHandler(capture);
        }
        // The unknown name is reported as not registered, and the failing backend's exception
        // message is appended to a fixed prefix.
        assertTrue(warnings.get(0).contains("'missing' is not registered"));
        assertEquals("Error scheduling event disk full", warnings.get(1));
        assertTrue(wallClock.isEmpty());
        assertTrue(uptime.isEmpty());
    }

    @Test
    public void backgroundCallPostsItsResultToTheHandler() {
        List<Object> results = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        ResultCallback callback = result -> {
            results.add(result);
            threads.add(Thread.currentThread());
        };
        for (BackgroundCall call : List.<BackgroundCall>of(() -> "fertig", () -> {
            throw new Exception("offline");
        })) {
            // A no-argument EventDispatchTask with its fields set directly acts as a background
            // call: runtime is the call, event is the callback and extra is the Handler.
            EventDispatchTask task = new EventDispatchTask();
            task.runtime = call;
            task.event = callback;
            task.extra = new Handler(Looper.getMainLooper());
            task.run();
        }
        // run posts the result instead of calling back directly, so nothing arrives until the main
        // looper is idled.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fertig", results.get(0));
        // The throwing call delivers null instead of passing its exception on.
        assertNull(results.get(1));
        // The callback runs on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
