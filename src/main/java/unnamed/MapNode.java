/*
 * Immutable key-value entry that also carries prev and next links, so entries can be chained in a
 * doubly linked list while still serving as a Map.Entry.
 */
package unnamed;

import java.util.Map;

public final class MapNode implements Map.Entry {
    public final Object key;
    public final Object value;
    public MapNode prev;
    public MapNode next;

    public MapNode(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MapNode)) {
            return false;
        }
        MapNode other = (MapNode) obj;
        // Only another MapNode can be equal, and both key and value must match. A null key or
        // value here throws NullPointerException.
        return key.equals(other.key) && value.equals(other.value);
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // XOR of both hashes keeps hashCode consistent with equals.
        return key.hashCode() ^ value.hashCode();
    }

    @Override
    public Object setValue(Object newValue) {
        // Values are fixed at construction; a change needs a new node.
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
