/*
 * Accepts one string message.
 */
package functions;

public interface MessageConsumer {
    void accept(String message);
}
