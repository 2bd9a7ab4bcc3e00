/*
 * An m4a made from one chunk of a recording session, with the chunk's recorded duration.
 */
package unnamed;

import java.io.File;

public final class ChunkSource {
    public final File file;
    public final long durationMs;

    public ChunkSource(File file, long durationMs) {
        this.file = file;
        this.durationMs = durationMs;
    }
}
