/*
 * Passes a result on to its next receiver.
 */
package plugin;

public interface ResultForwarder {
    void forward(Object result);
}
