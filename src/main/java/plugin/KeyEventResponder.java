/*
 * Told whether a key event was handled.
 */
package plugin;

public interface KeyEventResponder {
    void onHandled(boolean handled);
}
