/*
 * Receives each StateUpdate handed on to it.
 */
package core;

public interface UpdateListener {
    void onUpdate(StateUpdate update);
}
