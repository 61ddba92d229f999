/*
 * Lets a caller hand over a Completer so that later work can complete it.
 */
package concurrent;

public interface Resolver {
    /**
     * Starts the work that completes the completer and returns a label for it.
     */
    Object attach(Completer completer);
}
