/*
 * Holds one flag that stop sets and that nothing in this class clears.
 */
package core;

/**
 * The camera runtime's lifecycle; stop marks it stopped.
 */
public final class CameraLifecycle {
    public boolean stopped;

    public final void stop() {
        stopped = true;
    }
}
