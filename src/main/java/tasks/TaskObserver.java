/*
 * Notified with the task once it completes.
 */
package tasks;

public interface TaskObserver {
    void onComplete(PendingTask task);
}
