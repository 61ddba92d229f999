package events;

/**
 * An event as it is handed to a backend.
 */
public final class EventRecord {
}
