/*
 * Pairs the executor that session checks run on with the session's current repeating request,
 * which SessionTask tests for null.
 */
package camera2;

import java.util.concurrent.Executor;

/**
 * A capture session's executor and its current repeating request (null when none is set).
 */
public final class CaptureSessionHolder {
    public final Executor executor;
    public Object repeatingRequest;

    public CaptureSessionHolder(Executor executor) {
        this.executor = executor;
    }
}
