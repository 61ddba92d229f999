/*
 * Runs when one camera's release finishes, and completes the registry's pending deinit once no
 * camera is still releasing.
 */
package impl;

import concurrent.Completer;

/**
 * Kind 1 marks a camera released; the last one completes the registry's deinit.
 */
public final class ReleaseTask implements Runnable {
    public final int kind;
    public final CameraRegistry registry;
    public final CameraHandle camera;

    public ReleaseTask(int kind, CameraRegistry registry, CameraHandle camera) {
        this.kind = kind;
        this.registry = registry;
        this.camera = camera;
    }

    @Override
    public final void run() {
        // Holding the registry lock makes the removal, the empty check and the clearing of the
        // deinit fields one step, as seen by other ReleaseTasks.
        synchronized (registry.lock) {
            registry.releasingCameras.remove(camera);
            // With two cameras releasing, the first run leaves one camera in the set and does
            // nothing more; the second run empties the set and completes deinit.
            if (registry.releasingCameras.isEmpty()) {
                Completer completer = registry.deinitCompleter;
                // The fields are cleared before set, so anything run from set finds no deinit
                // pending.
                registry.deinitCompleter = null;
                registry.deinitFuture = null;
                completer.set(null);
            }
        }
    }
}
