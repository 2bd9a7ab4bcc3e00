/*
 * Carries one character and passes itself to RecordingSessionStore.visit when accepted.
 */
package unnamed;

public final class CharNode extends FlaggedWorkerBase {
    public char character;

    @Override
    public final void accept(RecordingSessionStore recordingSessionStore) {
        recordingSessionStore.visit(this);
    }
}
