/*
 * Checks that MemoCache computes each argument only once, even when the result is null, and that
 * LinkedCache.DEFAULT records a key whose value is null.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MemoCacheTest {
    @Test
    public void memoizeComputesEachArgumentOnceNullIncluded() {
        List<Object> computed = new ArrayList<>();
        MemoCache cache = new MemoCache(1) {
            @Override
            public Object compute(Object argument) {
                computed.add(argument);
                // Returns null for "none", so the second round proves that a null result is cached
                // rather than recomputed.
                return "none".equals(argument) ? null : argument + "!";
            }
        };
        for (int i = 0; i < 2; i++) {
            assertEquals("a!", cache.memoize("a"));
            assertNull(cache.memoize("none"));
        }
        // Two rounds of two calls each, yet every argument was computed once, in order of first
        // use.
        assertEquals(List.of("a", "none"), computed);

        assertNull(LinkedCache.DEFAULT.memoize("key"));
        assertTrue(LinkedCache.DEFAULT.entries.containsKey("key"));
    }
}
