/*
 * Concrete memo cache on an insertion-ordered map whose compute step yields null for any argument.
 */
package app.cache;

public final class LinkedCache extends MemoCache {
    public static final LinkedCache DEFAULT = new LinkedCache(0);

    public LinkedCache(int kind) {
        super(kind);
    }


    @Override
    public final Object compute(Object obj) {
        return null;
    }
}
