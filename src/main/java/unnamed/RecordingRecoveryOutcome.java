/*
 * Immutable value holding a session id, a note id, a title and a requiresOptimization flag. equals
 * compares all four fields, using null-tolerant checks on the three strings. hashCode combines the
 * same fields, so equal instances hash alike, and toString lists them in declaration order.
 */
package unnamed;

public final class RecordingRecoveryOutcome {

    public final String sessionId;
    public final String noteId;
    public final String title;
    public final boolean requiresOptimization;

    public RecordingRecoveryOutcome(String sessionId, String noteId, String title, boolean requiresOptimization) {
        this.sessionId = sessionId;
        this.noteId = noteId;
        this.title = title;
        this.requiresOptimization = requiresOptimization;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RecordingRecoveryOutcome) {
                RecordingRecoveryOutcome recoveryOutcome = (RecordingRecoveryOutcome) obj;
                if (ObjectUtils.areEqual(this.sessionId, recoveryOutcome.sessionId) && ObjectUtils.areEqual(this.noteId, recoveryOutcome.noteId) && ObjectUtils.areEqual(this.title, recoveryOutcome.title) && this.requiresOptimization == recoveryOutcome.requiresOptimization) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // sessionId is dereferenced directly, so hashCode needs it to be non-null even though
        // equals accepts null there. The strings are folded in with multiplier 31 in the order
        // sessionId, noteId, title, and the flag's hash is added last.
        return Boolean.hashCode(this.requiresOptimization) + HashUtils.combineHash(HashUtils.combineHash(this.sessionId.hashCode() * 31, 31, this.noteId), 31, this.title);
    }

    @Override
    public final String toString() {
        return FormatHelper.startBuilder("RecordingRecoveryOutcome(sessionId=", this.sessionId, ", noteId=", this.noteId, ", title=").append(this.title).append(", requiresOptimization=").append(this.requiresOptimization).append(")").toString();
    }
}
