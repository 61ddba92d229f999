/*
 * Provides a direct executor, which runs each task on the calling thread before execute returns.
 */
package util;

import java.util.concurrent.Executor;

public final class ExecutorSource {
    /**
     * A direct executor: it runs each task on the calling thread.
     */
    public static Executor get() {
        return Runnable::run;
    }
}
