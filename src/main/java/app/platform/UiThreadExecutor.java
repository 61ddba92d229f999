/*
 * Executor that runs each task on the activity's UI thread, at once when already there, otherwise
 * by posting it.
 */
package app.platform;

import de.lanmetix.norden.mobile.MainActivity;

import java.util.concurrent.Executor;

public final class UiThreadExecutor implements Executor {
    public final MainActivity activity;

    public UiThreadExecutor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute(Runnable runnable) {
        this.activity.runOnUiThread(runnable);
    }
}
