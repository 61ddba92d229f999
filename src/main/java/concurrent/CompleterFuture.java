/*
 * A CompletableFuture that also implements ListenableResult and keeps a reference to the Completer
 * that finishes it.
 */
package concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import listenable.ListenableResult;

/**
 * The future that a Completer completes.
 */
public final class CompleterFuture extends CompletableFuture<Object> implements ListenableResult {
    public final Completer completer;

    public CompleterFuture(Completer completer) {
        this.completer = completer;
    }

    /**
     * Same as completeExceptionally: it returns true only for the call that actually completes the
     * future.
     */
    public final boolean failWith(Exception exception) {
        return completeExceptionally(exception);
    }

    @Override
    public final void addListener(Runnable listener, Executor executor) {
        // Fires on success and failure alike. If the future is already done, whenComplete runs at
        // once on the calling thread, which then hands the listener to executor.
        whenComplete((value, failure) -> executor.execute(listener));
    }
}
