/*
 * Equality that accepts null: two nulls are equal, null never equals a non-null, and otherwise
 * a.equals(b) decides.
 */
package lang;

public final class Checks {
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
