/*
 * Immutable snapshot of a recording session with twelve fields, including timestamps, state, a
 * chunk list, a nullable language, a highlights target and a nullable smart-correction flag. copy
 * builds an updated instance in which a mask decides, field by field, whether the source value or
 * the argument is kept; it always takes the new updatedAt. equals and hashCode cover all twelve
 * fields in the same order.
 */
package unnamed;

import java.util.List;

public final class RecordingSession {

    public final String sessionId;
    public final String title;
    public final long startedAt;
    public final long updatedAt;
    public final CompletionStatus state;
    /**
     * Compared and hashed through List.equals and List.hashCode, so both element order and element
     * equality matter.
     */
    public final List chunks;
    public final String notes;
    public final TranscriptLanguage language;
    public final RecordingMode mode;
    public final String rawTranscript;
    public final DesktopKey meetingHighlightsTarget;
    public final Boolean smartCorrection;

    public RecordingSession(String sessionId, String title, long startedAt, long updatedAt, CompletionStatus state, List chunks, String notes, TranscriptLanguage language, RecordingMode mode, String rawTranscript, DesktopKey meetingHighlightsTarget, Boolean smartCorrection) {
        this.sessionId = sessionId;
        this.title = title;
        this.startedAt = startedAt;
        this.updatedAt = updatedAt;
        this.state = state;
        this.chunks = chunks;
        this.notes = notes;
        this.language = language;
        this.mode = mode;
        this.rawTranscript = rawTranscript;
        this.meetingHighlightsTarget = meetingHighlightsTarget;
        this.smartCorrection = smartCorrection;
    }

    /**
     * The six fields that manifest.properties holds; the rest start empty: no notes or transcript,
     * a meeting (as a recovered session is saved).
     */
    public RecordingSession(String sessionId, String title, long startedAt, long updatedAt, CompletionStatus state, List chunks) {
        this(sessionId, title, startedAt, updatedAt, state, chunks, "", null, RecordingMode.MEETING, "", null, null);
    }

    /** copy as the session store calls it: notes, transcript and smart correction stay the source's. */
    public static RecordingSession copy(RecordingSession source, long updatedAt, CompletionStatus state, List chunks, int mask) {
        return copy(source, updatedAt, state, chunks, null, null, null, mask | 64 | 512 | 2048);
    }

    /**
     * A set mask bit keeps the source's value and a clear bit takes the argument: 16 for state, 32
     * for chunks, 64 for notes, 512 for rawTranscript and 2048 for smartCorrection. For mask 80
     * (16 + 64), state and notes come from source, while chunks, rawTranscript and smartCorrection
     * come from the arguments. Session id, title, start time, language, mode and highlights target
     * are always taken from source, and any other bits have no effect.
     */
    public static RecordingSession copy(RecordingSession source, long updatedAt, CompletionStatus state, List chunks, String notes, String rawTranscript, Boolean smartCorrection, int mask) {
        String sessionId = source.sessionId;
        String title = source.title;
        long startedAt = source.startedAt;
        CompletionStatus newState = (mask & 16) != 0 ? source.state : state;
        // When bit 32 is clear, chunks must be non-null, since equals and hashCode dereference the
        // list.
        List newChunks = (mask & 32) != 0 ? source.chunks : chunks;
        String newNotes = (mask & 64) != 0 ? source.notes : notes;
        TranscriptLanguage language = source.language;
        RecordingMode mode = source.mode;
        String newRawTranscript = (mask & 512) != 0 ? source.rawTranscript : rawTranscript;
        DesktopKey meetingHighlightsTarget = source.meetingHighlightsTarget;
        Boolean newSmartCorrection = (mask & 2048) != 0 ? source.smartCorrection : smartCorrection;
        return new RecordingSession(sessionId, title, startedAt, updatedAt, newState, newChunks, newNotes, language, mode, newRawTranscript, meetingHighlightsTarget, newSmartCorrection);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RecordingSession) {
                RecordingSession recordingSessionManifest = (RecordingSession) obj;
                // title, chunks, notes and rawTranscript are compared by calling equals on this
                // instance's field, so they must be non-null. sessionId, meetingHighlightsTarget
                // and smartCorrection go through the null-tolerant ObjectUtils.areEqual, and
                // state, language and mode are compared by identity.
                if (ObjectUtils.areEqual(this.sessionId, recordingSessionManifest.sessionId) && this.title.equals(recordingSessionManifest.title) && this.startedAt == recordingSessionManifest.startedAt && this.updatedAt == recordingSessionManifest.updatedAt && this.state == recordingSessionManifest.state && this.chunks.equals(recordingSessionManifest.chunks) && this.notes.equals(recordingSessionManifest.notes) && this.language == recordingSessionManifest.language && this.mode == recordingSessionManifest.mode && this.rawTranscript.equals(recordingSessionManifest.rawTranscript) && ObjectUtils.areEqual(this.meetingHighlightsTarget, recordingSessionManifest.meetingHighlightsTarget) && ObjectUtils.areEqual(this.smartCorrection, recordingSessionManifest.smartCorrection)) {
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
        // Folds the fields in declaration order, multiplying by 31 between steps. sessionId,
        // state, chunks and mode are dereferenced here, while language, meetingHighlightsTarget
        // and smartCorrection count as 0 when null.
        int d = HashUtils.combineHash(this.sessionId.hashCode() * 31, 31, this.title);
        int e = FormatHelper.combineLongHash(this.startedAt, d, 31);
        int e2 = FormatHelper.combineLongHash(this.updatedAt, e, 31);
        int hashCode = (this.state.hashCode() + e2) * 31;
        int d2 = HashUtils.combineHash((this.chunks.hashCode() + hashCode) * 31, 31, this.notes);
        TranscriptLanguage transcriptLanguage = this.language;
        int hashCode2 = (d2 + (transcriptLanguage == null ? 0 : transcriptLanguage.hashCode())) * 31;
        int d3 = HashUtils.combineHash((this.mode.hashCode() + hashCode2) * 31, 31, this.rawTranscript);
        DesktopKey desktopKey = this.meetingHighlightsTarget;
        int hashCode3 = (d3 + (desktopKey == null ? 0 : desktopKey.hashCode())) * 31;
        Boolean bool = this.smartCorrection;
        return hashCode3 + (bool != null ? bool.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Lists every field in declaration order.
        return FormatHelper.startBuilder("RecordingSessionManifest(sessionId=", this.sessionId, ", title=", this.title, ", startedAt=").append(this.startedAt).append(", updatedAt=").append(this.updatedAt).append(", state=").append(this.state).append(", chunks=").append(this.chunks).append(", notes=").append(this.notes).append(", language=").append(this.language).append(", mode=").append(this.mode).append(", rawTranscript=").append(this.rawTranscript).append(", meetingHighlightsTarget=").append(this.meetingHighlightsTarget).append(", smartCorrection=").append(this.smartCorrection).append(")").toString();
    }
}
