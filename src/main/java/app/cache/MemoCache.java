/*
 * Caches one computed value per argument in a map that subclasses fill through compute. memoize
 * checks, computes and stores while holding the map's lock, so each argument is computed at most
 * once per cache, and a null result is cached as well.
 */
package app.cache;

import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class MemoCache {
    public final HashMap entries;

    public MemoCache(int kind) {
        switch (kind) {
            case 1:
                entries = new HashMap();
                break;
            default:
                entries = new LinkedHashMap();
                break;
        }
    }

    public abstract Object compute(Object argument);

    public Object memoize(Object argument) {
        Object cached;
        HashMap hashMap = this.entries;
        synchronized (hashMap) {
            if (!hashMap.containsKey(argument)) {
                Object computeCacheEntry = compute(argument);
                hashMap.put(argument, computeCacheEntry);
                return computeCacheEntry;
            }
            cached = hashMap.get(argument);
        }
        return cached;
    }
}
