/*
 * Memo cache on an insertion-ordered map that caches null for each argument.
 */
package app.cache;

public final class ProtectedCache extends MemoCache {


    protected ProtectedCache() {
        super(0);
    }


    @Override
    public final Object compute(Object obj) {
        return null;
    }
}
