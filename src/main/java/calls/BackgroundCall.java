/*
 * A unit of work that returns a value or throws any Exception.
 */
package calls;

public interface BackgroundCall {
    Object call() throws Exception;
}
