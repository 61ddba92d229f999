/*
 * Supplies one object on demand.
 */
package functions;

public interface ValueProducer {
    Object produce();
}
