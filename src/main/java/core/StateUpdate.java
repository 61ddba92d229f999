package core;

/**
 * A change of state that is handed on to listeners.
 */
public interface StateUpdate {
}
