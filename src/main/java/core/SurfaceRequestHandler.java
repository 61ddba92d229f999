/*
 * Answers a PreviewSurfaceRequest with a surface.
 */
package core;

public interface SurfaceRequestHandler {
    void provideSurface(PreviewSurfaceRequest request);
}
