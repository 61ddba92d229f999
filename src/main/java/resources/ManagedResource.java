/*
 * A resource that is released by calling close.
 */
package resources;

public interface ManagedResource {
    void close();
}
