/*
 * Immutable pairing of a file with a duration in milliseconds, equal when both fields match.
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

	@Override
	public final boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof ChunkSource) {
				ChunkSource segment = (ChunkSource) obj;
				if (this.file.equals(segment.file) && this.durationMs == segment.durationMs) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// Combines as 31 times the file hash plus the duration hash, the same two fields equals
		// compares, so equal segments hash alike.
		return Long.hashCode(this.durationMs) + (this.file.hashCode() * 31);
	}

	@Override
	public final String toString() {
		return "M4aSegment(file=" + this.file + ", durationMs=" + this.durationMs + ")";
	}
}
