/*
 * Receives a task's successful result.
 */
package tasks;

public interface TaskCallback {
    void onSuccess(Object result);
}
