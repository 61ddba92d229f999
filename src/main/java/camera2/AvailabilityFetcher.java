/*
 * Pairs the executor used to read camera availability with the last availability value.
 */
package camera2;

import java.util.concurrent.Executor;

/**
 * The executor that camera availability is fetched on, and the latest availability value.
 */
public final class AvailabilityFetcher {
    public final Executor executor;
    /**
     * Mutable and unsynchronized; it is null until something assigns it.
     */
    public Object availability;

    public AvailabilityFetcher(Executor executor) {
        this.executor = executor;
    }
}
