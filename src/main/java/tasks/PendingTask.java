package tasks;

/**
 * A task whose outcome is reported to its observers.
 */
public interface PendingTask {
}
