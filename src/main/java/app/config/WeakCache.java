/*
 * Process-wide cache mapping string keys to weakly held objects, reached through a lazily created
 * singleton.
 */
package app.config;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakCache {
    public Map refs = new HashMap();

    public static volatile WeakCache instance;

    /**
     * Uses double-checked locking; because instance is volatile, another thread never sees a
     * partly built cache.
     */
    public static WeakCache getInstance() {
        if (instance == null) {
            synchronized (WeakCache.class) {
                if (instance == null) {
                    instance = new WeakCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null both for a missing key and for a value already garbage-collected; collected
     * entries stay in the map until they are removed or overwritten.
     */
    public Object get(String key) {
        Reference ref = (WeakReference) refs.get(key);
        if (ref != null) {
            return ref.get();
        }
        return null;
    }

    public void remove(String key) {
        refs.remove(key);
    }

    public void put(String key, Object value) {
        WeakReference ref = new WeakReference<Object>(value);
        refs.put(key, ref);
    }
}
