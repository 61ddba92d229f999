/*
 * Delivers a value to its receiver.
 */
package plugin;

public interface ValueForwarder {
    void deliver(Object value);
}
