/*
 * An immutable value that pairs a recording session manifest with a flag saying whether all of its
 * chunks are ready; equality, hashing and the text form cover both fields.
 */
package unnamed;

public final class PreparedM4aChunks {
    public final RecordingSession manifest;
    public final boolean allChunksReady;

    public PreparedM4aChunks(RecordingSession recordingSessionManifest, boolean allChunksReady) {
        this.manifest = recordingSessionManifest;
        this.allChunksReady = allChunksReady;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PreparedM4aChunks)) {
            return false;
        }
        PreparedM4aChunks preparedM4aChunks = (PreparedM4aChunks) obj;
        return manifest.equals(preparedM4aChunks.manifest) && allChunksReady == preparedM4aChunks.allChunksReady;
    }

    @Override
    public final int hashCode() {
        int hashCode = manifest.hashCode();
        // The usual 31 multiplier keeps the same manifest with different flags on different
        // hashes.
        return (hashCode * 31) + Boolean.hashCode(allChunksReady);
    }

    @Override
    public final String toString() {
        return "PreparedM4aChunks(manifest=" + manifest + ", allChunksReady=" + allChunksReady + ')';
    }
}
