/*
 * Value record tying a session id to a last-update time and the list of that session's events,
 * with equality, hashing and toString built from all three fields.
 */
package unnamed;

import java.util.ArrayList;

public final class SessionEventStream {
    public final String sessionId;
    /**
     * The only reassignable field, and it takes part in equals and hashCode, so changing it while
     * the stream is stored in a hash set or used as a map key makes that entry unreachable; adding
     * to events has the same effect.
     */
    public long updatedAt;
    public final ArrayList<SequencedEvent> events;

    public SessionEventStream(String sessionId, long updatedAt, ArrayList events) {
        this.sessionId = sessionId;
        this.updatedAt = updatedAt;
        this.events = events;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SessionEventStream)) return false;

        SessionEventStream stream = (SessionEventStream) other;
        return sessionId.equals(stream.sessionId)
                && updatedAt == stream.updatedAt
                && events.equals(stream.events);
    }

    @Override
    public int hashCode() {
        int result = sessionId.hashCode() * 31;
        int combined = HashUtils.combine(updatedAt, result, 31);
        return events.hashCode() + combined;
    }

    @Override
    public String toString() {
        return "Stream(sessionId="
                + sessionId
                + ", updatedAt="
                + updatedAt
                + ", events="
                + events
                + ")";
    }
}
