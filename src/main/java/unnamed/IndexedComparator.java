/*
 * The orders of the recording session store's lists, picked by kind: 8 (sessions waiting for
 * optimisation) and 9 (stale sessions) by start time, oldest first; 10 (orphan chunk files) by
 * file name, so chunk_0001.wav comes before chunk_0002.wav.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public final class IndexedComparator implements Comparator<Object> {
    public final int kind;

    public IndexedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        if (kind == 10) {
            return ((File) first).getName().compareTo(((File) second).getName());
        }
        return Long.compare(((RecordingSession) first).startedAt, ((RecordingSession) second).startedAt);
    }
}
