/*
 * Keyed store of objects that closes Closeable values once the cache is marked closed; getOrPut
 * keeps the first value stored under each key.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;

public abstract class ScopedResourceCache {

    public final HashMap entries = new HashMap();
    public final LinkedHashSet closeables = new LinkedHashSet();
    public volatile boolean closed = false;

    public void onCleared() { }

    /**
     * Stores the value under the key unless one is already there and returns the stored one;
     * closes it right away if the cache is already closed.
     */
    public final Object getOrPut(Object object, String str) {
        Object object2;
        // Lookup and insert share one lock, so two callers racing on one key both get the first
        // stored value.
        synchronized (this.entries) {
            object2 = this.entries.get(str);
            if (object2 == null) {
                this.entries.put(str, object);
            }
        }
        Object object3 = object2 == null ? object : object2;
        // closed is read outside the lock, so a value can be stored, then closed here and still
        // returned.
        if (this.closed) {
            closeQuietly(object3);
        }
        return object3;
    }

    public static void closeQuietly(Object object) {
        // Values that are not Closeable are left alone; an IOException from close surfaces as a
        // RuntimeException.
        if (object instanceof Closeable) {
            try {
                ((Closeable) object).close();
                return;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
