/*
 * Runnable that adds itself to the runtime's event store. The store is itself a WorkItem, so its
 * items list holds every stored event together with that event's prepared record.
 */
package work;

import app.transport.TransportRuntime;

import events.EventContext;
import events.EventRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind 15 stores the event with its prepared record in the runtime's event store, which is a work
 * item that keeps what it is given in items.
 */
public final class WorkItem implements Runnable {
    public final TransportRuntime runtime;
    public final EventContext event;
    public final EventRecord record;
    public final int kind;
    /**
     * Used only when this item is the store; other items append themselves here.
     */
    public final List<WorkItem> items = new ArrayList<>();

    public WorkItem(TransportRuntime runtime, EventContext event, EventRecord record, int kind) {
        this.runtime = runtime;
        this.event = event;
        this.record = record;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Every other kind does nothing, so a store built with kind 0 does nothing when run.
        if (kind == 15) {
            List<WorkItem> store = runtime.eventStore.items;
            // Locks the list itself so items can be stored from several threads; readers of items
            // must hold the same lock to see a consistent list.
            synchronized (store) {
                store.add(this);
            }
        }
    }
}
