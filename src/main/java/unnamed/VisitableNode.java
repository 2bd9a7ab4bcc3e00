/*
 * Visitor double dispatch: accept hands this node to the store's dispatchVisit.
 */
package unnamed;

public final class VisitableNode extends Visitable {
    @Override
    public final void accept(RecordingSessionStore recordingSessionStore) {
        recordingSessionStore.dispatchVisit(this);
    }
}
