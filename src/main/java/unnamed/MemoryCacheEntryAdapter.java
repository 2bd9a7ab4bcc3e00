/*
 * Measures memory cache entries by each value's stored size. Each put call passes the entry's key,
 * bitmap, extras and size on to the interceptor's CacheTarget.
 */
package unnamed;

import coil.memory.MemoryCache$Key;

public final class MemoryCacheEntryAdapter extends EntryAdapterBase {
    public final RequestInterceptor cache;

    public MemoryCacheEntryAdapter(int maxSize, RequestInterceptor request) {
        super(maxSize);
        this.cache = request;
    }

    @Override
    public final void put(Object key, Object value, Object oldValue) {
        MemoryCache$Key key2 = (MemoryCache$Key) key;
        CacheValue cacheValue = (CacheValue) value;
        CacheValue oldCacheValue = (CacheValue) oldValue;
        ((CacheTarget) this.cache.target).set(key2, cacheValue.bitmap, cacheValue.extras, cacheValue.size);
    }

    @Override
    public final int size(Object key, Object value) {
        MemoryCache$Key key2 = (MemoryCache$Key) key;
        // An entry's cost is the value's size field, not a count of 1.
        return ((CacheValue) value).size;
    }
}
