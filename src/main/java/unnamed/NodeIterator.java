/*
 * Iterates a NodeMap from its head, stepping along prev links. It also reacts to node removal so
 * that removing the node at the cursor moves the cursor forward instead of stranding it.
 */
package unnamed;

import java.util.Iterator;

public final class NodeIterator extends TreeIteratorBase implements Iterator {
    public MapNode current;
    /**
     * Stays true until the first next(), so the head is read lazily and a head set after
     * construction is still seen.
     */
    public boolean first;
    public final NodeMap list;

    public NodeIterator(NodeMap nodeMap) {
        this.list = nodeMap;
        this.first = true;
    }

    @Override
    public final void onNodeRemoved(MapNode removed) {
        MapNode currentNode = this.current;
        // When the current node is removed, the cursor moves to its next node. If there is none,
        // first is reset so iteration restarts from the head.
        if (removed == currentNode) {
            MapNode nextNode = currentNode.next;
            this.current = nextNode;
            this.first = nextNode == null;
        }
    }

    @Override
    public final boolean hasNext() {
        if (this.first) {
            if (this.list.head == null) {
                return false;
            }
        } else {
            MapNode mapNode = this.current;
            // The check looks at current.prev, the node the next call would return. next() itself
            // never throws and returns null when exhausted.
            if (mapNode == null || mapNode.prev == null) {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.Iterator
    public final Object next() {
        boolean z = this.first;
        NodeMap map = this.list;
        if (z) {
            this.first = false;
            this.current = map.head;
        } else {
            MapNode mapNode = this.current;
            this.current = mapNode != null ? mapNode.prev : null;
        }
        return this.current;
    }
}
