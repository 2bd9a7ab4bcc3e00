/*
 * A node whose only state is an index fixed at construction.
 */
package unnamed;

public final class PositionedNode extends NodeBase {
    public final int index;

    public PositionedNode(int index) {
        this.index = index;
    }
}
