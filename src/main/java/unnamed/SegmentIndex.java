/*
 * Checks pool settings at construction and keeps one NoteStyles entry per bucket key from
 * config.bucketSizes. Each key's size comes from the subclass through getSegmentSize. Because that
 * call runs inside this constructor, a subclass version must not rely on the subclass's own
 * fields, which are not yet set.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Objects;

public abstract class SegmentIndex {

    public final TrimRegistry source;
    public final PoolSettings config;
    public final PoolStatsListener options;
    public final SparseArray<NoteStyles> segments;

    public SegmentIndex(TrimRegistry source, PoolSettings config, PoolStatsListener options) {
        // A null source, config or options throws NullPointerException here, before any bucket is
        // read.
        this.source = Objects.requireNonNull(source);
        this.config = Objects.requireNonNull(config);
        this.options = Objects.requireNonNull(options);

        this.segments = new SparseArray<>();

        SparseIntArray inUseCounts = new SparseIntArray(0);

        synchronized (this) {
            segments.clear();
            SparseIntArray bucketSizes = config.bucketSizes;
            // With no bucket sizes configured, segments stays empty and no checks run.
            if (bucketSizes != null) {
                for (int i = 0; i < bucketSizes.size(); ++i) {
                    int key = bucketSizes.keyAt(i);
                    int maxLength = bucketSizes.valueAt(i);

                    // inUseCounts is created empty, so this lookup yields the default 0 for every
                    // key.
                    int inUseCount = inUseCounts.get(key, 0);
                    int segmentSize = this.getSegmentSize(key);
                    NoteStyles segment = new NoteStyles();
                    // Size must be positive, lengths and counts must not be negative
                    if (segmentSize <= 0) {
                        // For example, a subclass returning 0 for a key stops construction here
                        // with an IllegalStateException carrying no message.
                        throw new IllegalStateException();
                    }
                    if (maxLength < 0) {
                        throw new IllegalStateException();
                    }
                    if (inUseCount < 0) {
                        throw new IllegalStateException();
                    }
                    new LinkedList<>();
                    this.segments.put(key, segment);
                }
            }
        }

        Collections.newSetFromMap(new IdentityHashMap<>());
    }

    public abstract int getSegmentSize(int shuffleBufferSize);
}
