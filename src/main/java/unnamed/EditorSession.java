/*
 * Edits one cache entry under the FileDiskCache's monitor, tracking which output indexes were
 * requested and whether the editor is closed. newOutputFile may be called for each index before
 * commitOrAbort; after commitOrAbort, both methods throw. A second constructor stores a
 * ReentrantLock, a long array and a flag array in the same fields. The cache methods cast those
 * fields back to FileDiskCache and CacheEntry, so they apply only to the first layout.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public final class EditorSession {
    public final Object entry;
    public final Object cache;
    /**
     * One flag per output index. The first constructor fixes two slots, so an index outside 0..1
     * makes newOutputFile throw ArrayIndexOutOfBoundsException.
     */
    public final boolean[] written;
    public boolean closed;

    public EditorSession(final FileDiskCache cache, final CacheEntry entry) {
        this.cache = cache;
        this.entry = entry;
        this.written = new boolean[2];
    }

    /** Second layout of the shared fields: a lock and a long array of the given size. */
    public EditorSession(final int size) {
        this.entry = new ReentrantLock();
        this.cache = new long[size];
        this.written = new boolean[size];
    }

    public void commitOrAbort(final boolean success) {
        final FileDiskCache cache = (FileDiskCache) this.cache;
        synchronized (cache) {
            if (this.closed) {
                throw new IllegalStateException("editor is closed");
            }
            // Only the editor that the entry currently names finishes the edit. A stale editor is
            // still marked closed without touching the entry.
            if (ObjectUtils.areEqual(((CacheEntry) this.entry).currentEditor, this)) {
                FileDiskCache.finishEdit(cache, this, success);
            }
            this.closed = true;
        }
    }

    public FilePath newOutputFile(final int index) {
        final FileDiskCache cache = (FileDiskCache) this.cache;
        synchronized (cache) {
            if (this.closed) {
                throw new IllegalStateException("editor is closed");
            }
            // The flag is set before validation, so it stays set even when the file then fails the
            // check.
            this.written[index] = true;
            final Object file = ((CacheEntry) this.entry).files.get(index);
            final FileValidator validator = cache.validator;
            final FilePath value = (FilePath) file;
            // An invalid file goes to Errors.fail; the file is returned only if that call
            // returns.
            if (!validator.isValid(value)) {
                Errors.fail(validator.describeInvalid(value));
            }
            return (FilePath) file;
        }
    }
}
