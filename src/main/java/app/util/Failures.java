/*
 * Turns a failure message into a thrown IllegalStateException; fail never returns normally.
 */
package app.util;

public final class Failures {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
