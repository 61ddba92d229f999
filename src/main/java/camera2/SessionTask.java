/*
 * Runs on a session's executor and completes a completer with whether a repeating request is
 * currently set.
 */
package camera2;

import concurrent.Completer;

/**
 * Kind 0 completes the completer with whether the session has a repeating request.
 */
public final class SessionTask implements Runnable {
    public final CaptureSessionHolder holder;
    public final Completer completer;
    public final int kind;

    public SessionTask(CaptureSessionHolder holder, Completer completer, int kind) {
        this.holder = holder;
        this.completer = completer;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // kind is not consulted. The completer always gets a Boolean, false while repeatingRequest
        // is null, read on whatever thread runs the task.
        completer.set(holder.repeatingRequest != null);
    }
}
