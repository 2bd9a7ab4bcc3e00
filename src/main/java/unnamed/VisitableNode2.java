/*
 * Visitor double dispatch: accept passes this node to the visitor's visit method.
 */
package unnamed;

public final class VisitableNode2 extends NodeBase {
    @Override
    public final void accept(RecordingSessionManager visitor) {
        visitor.visit(this);
    }
}
