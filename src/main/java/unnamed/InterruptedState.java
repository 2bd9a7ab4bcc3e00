/*
 * Describes an interrupted recording whose reason is always WriteStalled and carries how many
 * milliseconds have passed without a successful write. Equality compares only that duration, while
 * the hash and the text also include the fixed reason.
 */
package unnamed;

public final class InterruptedState extends ContentLoader {
    public final long noSuccessfulWriteDurationMs;

    public InterruptedState(long j) {
        this.noSuccessfulWriteDurationMs = j;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof InterruptedState) && this.noSuccessfulWriteDurationMs == ((InterruptedState) obj).noSuccessfulWriteDurationMs;
    }

    public final int hashCode() {
        return Long.hashCode(this.noSuccessfulWriteDurationMs) + (RecordingError.WriteStalled.hashCode() * 31);
    }

    public final String toString() {
        return "Interrupted(reason=" + RecordingError.WriteStalled + ", noSuccessfulWriteDurationMs=" + this.noSuccessfulWriteDurationMs + ")";
    }
}
