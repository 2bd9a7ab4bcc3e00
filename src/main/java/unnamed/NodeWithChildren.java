/*
 * Pairs a layout node with a list of its children, keeping a reference to the given list rather
 * than a copy.
 */
package unnamed;

import java.util.ArrayList;

public final class NodeWithChildren {
    public final ArrayList children;
    public final LayoutNode node;

    public NodeWithChildren(LayoutNode node, ArrayList children) {
        this.node = node;
        this.children = children;
    }
}
