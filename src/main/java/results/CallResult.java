/*
 * Reports the outcome of one call as a success value, an error with code, message and details, or
 * not implemented.
 */
package results;

/**
 * The answer to one method call; the Dart side implements it.
 */
public interface CallResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
