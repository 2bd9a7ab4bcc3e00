/*
 * Handle on a cache entry that releases one lock count when closed. The decrement happens under
 * the writer's monitor, and a zombie entry is removed once its count reaches zero.
 */
package unnamed;

import java.io.Closeable;

public final class RefCountedHandle implements Closeable {
    public final DiskLogWriter writer;
    public final CacheEntry entry;
    public boolean closed;

    public RefCountedHandle(DiskLogWriter diskLogWriter, CacheEntry cacheEntry) {
        this.writer = diskLogWriter;
        this.entry = cacheEntry;
    }

    @Override
    public final void close() {
        // The closed flag makes a repeated close do nothing, so each handle releases its count
        // exactly once.
        if (!this.closed) {
            this.closed = true;
            DiskLogWriter diskLogWriter = this.writer;
            synchronized (diskLogWriter) {
                CacheEntry cacheEntry = this.entry;
                int remaining = cacheEntry.lockCount - 1;
                cacheEntry.lockCount = remaining;
                // Removal waits for the last open handle, so an entry marked zombie stays readable
                // while any handle remains.
                if (remaining == 0 && cacheEntry.zombie) {
                    DiskLogWriter.Companion.getClass();
                    diskLogWriter.removeEntry(cacheEntry);
                }
            }
        }
    }
}
