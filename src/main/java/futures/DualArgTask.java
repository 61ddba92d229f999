/*
 * Runnable that delivers a stored result to a ResultCallback.
 */
package futures;

import callbacks.ResultCallback;

/**
 * Kind 7 hands the result to the callback.
 */
public final class DualArgTask implements Runnable {
    public final int kind;
    public final ResultCallback callback;
    public final Object result;

    public DualArgTask(int kind, ResultCallback callback, Object result) {
        this.kind = kind;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        // kind is not checked. The stored result, null included, reaches the callback on whatever
        // thread runs this task, so posting the task moves the delivery to that thread.
        callback.onResult(result);
    }
}
