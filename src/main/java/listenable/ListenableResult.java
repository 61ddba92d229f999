/*
 * Lets a caller run a listener on a chosen executor once the result is done.
 */
package listenable;

import java.util.concurrent.Executor;

/**
 * A result that runs its listeners on the given executor once it is done.
 */
public interface ListenableResult {
    void addListener(Runnable listener, Executor executor);
}
