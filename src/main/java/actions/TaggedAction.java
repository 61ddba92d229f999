/*
 * Runs as a task that completes a completer: kind 18 completes it with an AvailabilityFetcher's
 * availability, and every other kind completes it with null.
 */
package actions;

import camera2.AvailabilityFetcher;

import concurrent.Completer;

/**
 * Kind 18 completes the completer with the fetcher's availability; kind 22 completes the shutdown.
 */
public final class TaggedAction implements Runnable {
    public final int kind;
    public final Object target;
    public final Completer completer;

    public TaggedAction(int kind, Object target, Completer completer) {
        this.kind = kind;
        this.target = target;
        this.completer = completer;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 18:
                // When kind is 18, target must be an AvailabilityFetcher or the cast throws. The
                // value sent is whatever availability holds when the task runs, not when it was
                // built.
                completer.set(((AvailabilityFetcher) target).availability);
                return;
            default:
                completer.set(null);
        }
    }
}
