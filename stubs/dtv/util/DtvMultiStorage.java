/*
 * Stand-in for the outside dtv.util.DtvMultiStorage: only the members dtv-ipc calls.
 */
package dtv.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that keeps every value put under a key, in the order put.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class DtvMultiStorage<K, V> {
    private final Map<K, List<V>> _values = new HashMap<>();

    /**
     * @param argKey key to check
     * @return true when a value was put under the key
     */
    public synchronized boolean containsKey(K argKey) {
        return _values.containsKey(argKey);
    }

    /**
     * @param argKey key to look up
     * @return the values under the key, an empty list when there are none
     */
    public synchronized List<V> getList(K argKey) {
        return _values.getOrDefault(argKey, Collections.emptyList());
    }

    /**
     * Adds a value under the key, after those already there.
     *
     * @param argKey key
     * @param argValue value to add
     */
    public synchronized void put(K argKey, V argValue) {
        _values.computeIfAbsent(argKey, argNewKey -> new ArrayList<>()).add(argValue);
    }
}
