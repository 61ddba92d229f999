/*
 * Lets a callback finish a CompleterFuture with a value or a failure, carrying a tag and a
 * cancellation signal beside it.
 */
package concurrent;

/**
 * Completes its future from a callback; the tag names what it completes.
 */
public final class Completer {
    public Object tag;
    public CompleterFuture future;
    public PendingSignal cancellation;

    /**
     * future must be assigned first, because set and fail dereference it. Both return false when
     * the future was already done, so only the first outcome counts.
     */
    public final boolean set(Object value) {
        return future.complete(value);
    }

    public final boolean fail(Throwable failure) {
        return future.completeExceptionally(failure);
    }
}
