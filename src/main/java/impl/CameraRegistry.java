/*
 * Shared state of a camera shutdown, all guarded by lock: the cameras by id, the cameras whose
 * release is still pending, and the deinit future and completer that ReleaseTask clears and
 * completes once no release is pending.
 */
package impl;

import concurrent.Completer;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import listenable.ListenableResult;

/**
 * The cameras by id, those being released, and the pending deinit future with its completer.
 */
public final class CameraRegistry {
    public final Object lock = new Object();
    public final Map<String, CameraHandle> cameras = new LinkedHashMap<>();
    public final Set<CameraHandle> releasingCameras = new HashSet<>();
    public ListenableResult deinitFuture;
    public Completer deinitCompleter;
}
