/*
 * A transport backend that turns an event record into the record to be stored.
 */
package backends;

import events.EventRecord;

import registry.Backend;

public interface EventBackend extends Backend {
    EventRecord prepare(EventRecord record);
}
