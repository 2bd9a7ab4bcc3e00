/*
 * A live entry view onto one slot of an ItemList, which keeps keys and values in parallel arrays.
 * The entry stores only the list and the index, and reads the arrays on every access. It records
 * modCount when it is created. Every read or write then fails with ConcurrentModificationException
 * once the list's modCount has changed.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;
import java.util.ConcurrentModificationException;
import java.util.Map;

public final class ArrayMapEntry implements Map.Entry, KMappedMarker {

    public final ItemList map;

    public final int index;

    public final int expectedModCount;

    public ArrayMapEntry(ItemList arrayMap, int i) {
        arrayMap.getClass();
        this.map = arrayMap;
        this.index = i;
        this.expectedModCount = arrayMap.modCount;
    }

    public final void checkForComodification() {
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException("The backing map has been modified after this entry was obtained.");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Any Map.Entry with an equal key and an equal value counts as equal, whatever its class.
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            if (ObjectUtils.areEqual(entry.getKey(), getKey()) && ObjectUtils.areEqual(entry.getValue(), getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object getKey() {
        checkForComodification();
        return this.map.keys[this.index];
    }

    @Override
    public final Object getValue() {
        checkForComodification();
        ItemList arrayMap = this.map;
        Object[] valueArray = arrayMap.values;
        // If the value array is still null, this read throws a NullPointerException instead of
        // returning null.
        valueArray.getClass();
        return valueArray[this.index];
    }

    @Override
    public final int hashCode() {
        Object key = getKey();
        int valueHash = 0;
        int keyHash = key != null ? key.hashCode() : 0;
        Object value = getValue();
        if (value != null) {
            valueHash = value.hashCode();
        }
        // The key and value hashes are XORed together, with null counted as 0, following the
        // Map.Entry rule. This entry therefore hashes like any other entry with the same key and
        // value.
        return keyHash ^ valueHash;
    }

    @Override
    public final Object setValue(Object obj) {
        checkForComodification();
        ItemList arrayMap = this.map;
        // The modCount check runs first, so a stale entry reports comodification before any
        // mutability error.
        arrayMap.checkIsMutable();
        Object[] valueArray = arrayMap.values;
        // The value array is created on the first write. It is sized to the key array's length so
        // every key slot has a matching value slot.
        if (valueArray == null) {
            Object[] keyArray = arrayMap.keys;
            int length = keyArray.length;
            if (length >= 0) {
                valueArray = new Object[length];
                arrayMap.values = valueArray;
            } else {
                Logger2.illegalArgument("capacity must be non-negative.");
                return null;
            }
        }
        int i = this.index;
        Object previous = valueArray[i];
        valueArray[i] = obj;
        return previous;
    }

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
