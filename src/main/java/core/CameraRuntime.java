/*
 * Groups the lifecycle, the camera registry and the executor that camera shutdown works on. The
 * lifecycle and the registry are created with the runtime; the executor is supplied by the caller.
 */
package core;

import impl.CameraRegistry;

import java.util.concurrent.Executor;

/**
 * The camera runtime: its lifecycle, its registry of cameras and its executor.
 */
public final class CameraRuntime {
    public final CameraLifecycle lifecycle = new CameraLifecycle();
    public final CameraRegistry cameraRegistry = new CameraRegistry();
    public final Executor executor;

    public CameraRuntime(Executor executor) {
        this.executor = executor;
    }
}
