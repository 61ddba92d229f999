/*
 * Receives the outcome of an operation as a single object.
 */
package callbacks;

public interface ResultCallback {
    void onResult(Object result);
}
