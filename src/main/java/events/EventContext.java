/*
 * Holds only the name of the backend an event is routed to, fixed at construction.
 */
package events;

/**
 * Where an event goes: the name of its transport backend.
 */
public final class EventContext {
    public final String backendName;

    public EventContext(String backendName) {
        this.backendName = backendName;
    }
}
