/*
 * Carries a preview's requested resolution and the surface, executor and consumer that a supplier
 * attaches. When done is called, the surface is passed to the consumer on that executor.
 */
package core;

import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * A preview's request for a surface of its resolution; done hands the surface back to the
 * supplier's consumer on the supplier's executor.
 */
public final class PreviewSurfaceRequest {
    public final Size resolution;
    public Surface surface;
    public Executor executor;
    public Consumer consumer;

    public PreviewSurfaceRequest(Size resolution) {
        this.resolution = resolution;
    }

    /**
     * Must run before done, which otherwise dereferences a null executor. A second call replaces
     * all three fields.
     */
    public final void supply(Surface surface, Executor executor, Consumer consumer) {
        this.surface = surface;
        this.executor = executor;
        this.consumer = consumer;
    }

    public final void done() {
        // Copies the surface now, so the consumer gets the surface current at done even if supply
        // runs again before the executor runs the task.
        Surface used = surface;
        executor.execute(() -> consumer.accept(used));
    }
}
