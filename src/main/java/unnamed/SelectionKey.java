/*
 * Immutable key made of an item set and an optional owner; two keys are equal when both parts
 * match, and two null owners count as equal. EMPTY holds an empty set and a null owner.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Set;

public final class SelectionKey {

    public static final SelectionKey EMPTY;

    public final Set items;
    public final ObjectUtils owner;

    static {
        ArrayList list = new ArrayList<>();
        EMPTY = new SelectionKey(CollectionUtils.toSet(list), null);
    }

    public SelectionKey(Set items, ObjectUtils owner) {
        this.items = items;
        this.owner = owner;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SelectionKey
                && ((SelectionKey) obj).items.equals(items)
                && ObjectUtils.areEqual(((SelectionKey) obj).owner, owner);
    }

    @Override
    public int hashCode() {
        // With an empty set (hash 0) and a null owner, the result is (0 + 1517) * 41 = 62197.
        int result = (items.hashCode() + 1517) * 41;
        return result + (owner != null ? owner.hashCode() : 0);
    }

}
