/*
 * A node holding a string, which passes itself to a visitor's accept.
 */
package unnamed;

public final class StringValue extends Node {
    public String value;

    @Override // unnamed.Node
    public final void accept(RecordingSessionManager visitor) {
        visitor.accept(this);
    }
}
