/*
 * A recording session as its manifest.properties holds it: id, title, start and last update
 * time, state and the WAV chunks recorded so far.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public final class RecordingSession {
    public final String sessionId;
    public final String title;
    public final long startedAt;
    public final long updatedAt;
    public final CompletionStatus state;
    public final List chunks;

    public RecordingSession(String sessionId, String title, long startedAt, long updatedAt, CompletionStatus state, List chunks) {
        this.sessionId = sessionId;
        this.title = title;
        this.startedAt = startedAt;
        this.updatedAt = updatedAt;
        this.state = state;
        this.chunks = chunks;
    }

    /**
     * Always takes the new updatedAt. A set mask bit keeps the source's value: 16 the state, 32
     * the chunks. Id, title and start time always come from source.
     */
    public static RecordingSession copy(RecordingSession source, long updatedAt, CompletionStatus state, List chunks, int mask) {
        return new RecordingSession(source.sessionId, source.title, source.startedAt, updatedAt,
                (mask & 16) != 0 ? source.state : state,
                (mask & 32) != 0 ? source.chunks : chunks);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RecordingSession)) return false;
        RecordingSession other = (RecordingSession) obj;
        return sessionId.equals(other.sessionId) && title.equals(other.title) && startedAt == other.startedAt
                && updatedAt == other.updatedAt && state == other.state && chunks.equals(other.chunks);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId, title, startedAt, updatedAt, state, chunks);
    }
}
