/*
 * Receives the exception a task failed with.
 */
package tasks;

public interface TaskWatcher {
    void onFailure(Exception exception);
}
