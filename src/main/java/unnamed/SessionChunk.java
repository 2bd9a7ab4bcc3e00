/*
 * One WAV chunk of a recording session, as listed in the session manifest: its file name, start
 * and end time, size, and the m4a made from it with the attempts so far and whether another is
 * allowed.
 */
package unnamed;

import java.util.Objects;

public final class SessionChunk {
    public final String fileName;
    public final long startedAt;
    public final long endedAt;
    public final long bytes;
    public final String m4aFileName;
    public final long m4aBytes;
    public final int m4aAttemptCount;
    public final boolean m4aRetryAllowed;

    public SessionChunk(String fileName, long startedAt, long endedAt, long bytes, String m4aFileName, long m4aBytes, int m4aAttemptCount, boolean m4aRetryAllowed) {
        this.fileName = fileName;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this.bytes = bytes;
        this.m4aFileName = m4aFileName;
        this.m4aBytes = m4aBytes;
        this.m4aAttemptCount = m4aAttemptCount;
        this.m4aRetryAllowed = m4aRetryAllowed;
    }

    /**
     * A set mask bit keeps the source's value: 16 the m4a name, 32 the m4a size, 64 the attempt
     * count, 128 the retry flag. File name, times and size always come from source.
     */
    public static SessionChunk copy(SessionChunk source, String m4aFileName, long m4aBytes, int m4aAttemptCount, boolean m4aRetryAllowed, int mask) {
        return new SessionChunk(source.fileName, source.startedAt, source.endedAt, source.bytes,
                (mask & 16) != 0 ? source.m4aFileName : m4aFileName,
                (mask & 32) != 0 ? source.m4aBytes : m4aBytes,
                (mask & 64) != 0 ? source.m4aAttemptCount : m4aAttemptCount,
                (mask & 128) != 0 ? source.m4aRetryAllowed : m4aRetryAllowed);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SessionChunk)) return false;
        SessionChunk other = (SessionChunk) obj;
        return fileName.equals(other.fileName) && startedAt == other.startedAt && endedAt == other.endedAt
                && bytes == other.bytes && Objects.equals(m4aFileName, other.m4aFileName) && m4aBytes == other.m4aBytes
                && m4aAttemptCount == other.m4aAttemptCount && m4aRetryAllowed == other.m4aRetryAllowed;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileName, startedAt, endedAt, bytes, m4aFileName, m4aBytes, m4aAttemptCount, m4aRetryAllowed);
    }
}
