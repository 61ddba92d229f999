/*
 * Builds a map from key-value pairs in argument order.
 */
package app.collections;

import app.core.ValuePair;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps {
    /**
     * An insertion-ordered map of the pairs, first as key and second as value.
     */
    public static Map of(ValuePair... pairs) {
        // A LinkedHashMap keeps the pairs' order. A repeated key keeps its first position but
        // takes the later value, so pairs (k,1) then (k,2) map k to 2.
        Map map = new LinkedHashMap();
        for (ValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
