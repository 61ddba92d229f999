/*
 * Adapts Flutter's SurfaceProducer cleanup callback to a preview request: when the engine cleans
 * its surface up, the request's done hands the surface back to the request's consumer.
 */
package futures;

import core.PreviewSurfaceRequest;

import io.flutter.view.TextureRegistry;

/**
 * Kind 14: when the producer cleans its surface up, the request is done with it.
 */
public final class SingleArgTask implements TextureRegistry.SurfaceProducer.Callback {
    public final int kind;
    public final PreviewSurfaceRequest request;

    public SingleArgTask(int kind, PreviewSurfaceRequest request) {
        this.kind = kind;
        this.request = request;
    }

    @Override
    public final void onSurfaceCleanup() {
        // kind is not checked; done requires that supply has already been called on the request.
        request.done();
    }
}
