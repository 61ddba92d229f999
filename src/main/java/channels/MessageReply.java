/*
 * Receives one reply message from a channel.
 */
package channels;

public interface MessageReply {
    void reply(Object message);
}
