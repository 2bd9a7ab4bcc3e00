/*
 * A node type using double dispatch: accept hands the node to the manager's overload for this
 * type.
 */
package unnamed;

public final class ScrollAction extends Node {
    @Override
    public final void accept(RecordingSessionManager recordingSessionManager) {
        recordingSessionManager.accept(this);
    }
}
