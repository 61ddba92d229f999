/*
 * Supplies a ListenableResult that counts as finished from the start.
 */
package futures;

import listenable.ListenableResult;

public final class ImmediateFutures {
    /**
     * Already done: a listener runs on its executor at once.
     */
    public static final ListenableResult DONE = (listener, executor) -> executor.execute(listener);
}
