/*
 * Walks linked MapNode entries from a start node to an end node, in a direction fixed at
 * construction. lastNode holds the node next() returns and nextNode the last node to return; the
 * walk ends after the node equal to nextNode comes back. removeNode moves either pointer off a
 * node removed mid-walk, so the iterator never hands out a removed node.
 */
package unnamed;

import java.util.Iterator;

public final class TreeNodeIterator extends TreeIteratorBase implements Iterator {

    public MapNode nextNode;
    public MapNode lastNode;
    public final int direction;

    /**
     * The first argument is the first node returned and the second is the end node.
     */
    public TreeNodeIterator(MapNode underlyingProvider, MapNode underlyingProvider2, int directionOfIterating) {
        this.direction = directionOfIterating;
        this.nextNode = underlyingProvider2;
        this.lastNode = underlyingProvider;
    }


    // Keeps the iterator valid when a node is removed while iterating
    @Override
    public final void removeNode(MapNode node) {
        // The removed node was both cursor and end, so nothing is left to return and both pointers
        // are cleared.
        if (this.nextNode == node && node == this.lastNode) {
            lastNode = null;
            nextNode = null;
        }
        if (this.nextNode == node) {
            // The end bound moves to the removed node's neighbor in the chosen direction.
            this.nextNode = (direction == 0) ? node.next : node.prev;
        }
        if (this.lastNode == node) {
            MapNode mapNodeVal2 = this.nextNode;

            // The cursor steps on, unless it was already at the end bound, in which case the walk
            // is over.
            this.lastNode = this.lastNode != mapNodeVal2 && mapNodeVal2 != null ? successorOf(this.lastNode) : null;
        }
    }

    public final MapNode successorOf(MapNode nextNode2) {
        switch (direction) {
            case 0:
                return nextNode2.prev;
            default:
                return nextNode2.next;
        }
    }


    @Override
    public final boolean hasNext() {
        // The walk is over once lastNode is null, set when the end node has been returned.
        return this.lastNode != null;
    }


    @Override
    public final Object next() {
        MapNode lastNodeVal = this.lastNode;
        MapNode mapNodeVal2 = this.nextNode;

        // Example: with direction 1, A.next is B and B.next is C, starting at A and ending at C,
        // next() returns A, B and C, then lastNode becomes null.
        this.lastNode = lastNodeVal != mapNodeVal2 && mapNodeVal2 != null ? successorOf(this.lastNode) : null;
        return lastNodeVal;
    }


}
