/*
 * Abstract base that holds an ordered LinkedHashMap cache and lets subclasses define how a
 * CacheKey is loaded.
 */
package unnamed;

import com.facebook.cache.common.CacheKey;

import java.util.LinkedHashMap;

public abstract class KeyedCache {
    public final LinkedHashMap cache = new LinkedHashMap();

    public abstract Object load(CacheKey key);
}
