/*
 * Iterates an ItemList by index and yields, depending on kind, an ArrayMapEntry for each index
 * (kind 0), the key (kind 1) or the value (any other kind). Each next call checks for concurrent
 * modification against the modCount captured at construction, records the index as lastReturned,
 * and then calls advanceToNextValid, so the cursor already points at the next index to yield.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;
import java.util.Iterator;

public final class ItemIterator2 extends TagIterator implements Iterator, KMappedMarker {
    public final int kind;

    public ItemIterator2(ItemList list, int i) {
        super(0);
        this.kind = i;
        list.getClass();
        this.collection = list;
        // -1 marks that nothing has been returned yet.
        this.lastReturned = -1;
        this.expectedModCount = list.modCount;
        // Advancing here positions the cursor before the first hasNext call, past any indexes that
        // advanceToNextValid skips.
        advanceToNextValid();
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                checkForComodification();
                int index = this.cursor;
                ItemList list = (ItemList) this.collection;
                if (index < list.length) {
                    this.cursor = index + 1;
                    this.lastReturned = index;
                    Object item = new ArrayMapEntry(list, index);
                    advanceToNextValid();
                    return item;
                }
                // Past the end, Log2.noSuchElement is called; null is returned only if that call
                // returns.
                Log2.noSuchElement();
                return null;
            case 1:
                checkForComodification();
                int keyIndex = this.cursor;
                ItemList keyList = (ItemList) this.collection;
                if (keyIndex < keyList.length) {
                    this.cursor = keyIndex + 1;
                    this.lastReturned = keyIndex;
                    Object key = keyList.keys[keyIndex];
                    advanceToNextValid();
                    return key;
                }
                Log2.noSuchElement();
                return null;
            default:
                checkForComodification();
                int valueIndex = this.cursor;
                ItemList valueList = (ItemList) this.collection;
                if (valueIndex < valueList.length) {
                    this.cursor = valueIndex + 1;
                    this.lastReturned = valueIndex;
                    Object value = valueList.values[this.lastReturned];
                    advanceToNextValid();
                    return value;
                }
                Log2.noSuchElement();
                return null;
        }
    }
}
