/*
 * Gives an array-backed key/value storage the full Map interface, and adds bulk key operations.
 * The entry, key and value views are each built on first request and cached in a field. Later
 * calls return the same view object, which reads the live storage.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class ArrayMap2 extends ArraySetStorage implements Map {
    public MapCollectionView entrySetCache;
    public KeySetView keySetCache;
    public OrderedSetView valuesCache;

    public ArrayMap2(ArraySetStorage arraySetStorage) {
        super(0);
        int i = arraySetStorage.size;
        ensureCapacity(this.size + i);
        int currentSize = this.size;
        // When this map is empty, the source's hash array and its interleaved key/value array are
        // copied in bulk, two slots per entry. For example, 3 entries copy 3 hashes and 6 objects.
        // Otherwise each entry is added through put.
        if (currentSize == 0) {
            if (i > 0) {
                ArrayCopyUtils.copyIntRange(0, 0, arraySetStorage.hashes, this.hashes, i);
                ArrayCopyUtils.copyObjectRange(arraySetStorage.array, this.array, 0, 0, i << 1);
                this.size = i;
                return;
            }
            return;
        }
        for (int index = 0; index < i; index++) {
            put(arraySetStorage.keyAt(index), arraySetStorage.valueAt(index));
        }
    }

    public ArrayMap2(int i) {
        super(i);
    }

    @Override
    public final Set entrySet() {
        MapCollectionView entryView = this.entrySetCache;
        if (entryView == null) {
            entryView = new MapCollectionView(this, 2);
            this.entrySetCache = entryView;
        }
        return entryView;
    }

    /**
     * An empty collection gives true.
     */
    public final boolean containsAllKeys(Collection collection) {
        for (Object obj : collection) {
            if (!super.containsKey(obj)) {
                return false;
            }
        }
        return true;
    }

    public final boolean removeAllKeys(Collection collection) {
        // Returns true when at least one key was removed, judged by comparing the size before and
        // after. Keys that are not present are ignored.
        int i = this.size;
        for (Object obj : collection) {
            super.remove(obj);
        }
        return i != this.size;
    }

    @Override
    public final Set keySet() {
        KeySetView keyView = this.keySetCache;
        if (keyView == null) {
            keyView = new KeySetView(this);
            this.keySetCache = keyView;
        }
        return keyView;
    }

    public final boolean retainAllKeys(Collection collection) {
        int i = this.size;
        // The loop walks backwards so that removeAt does not shift entries that are still waiting
        // to be checked.
        for (int index = i - 1; index >= 0; index--) {
            if (!collection.contains(keyAt(index))) {
                removeAt(index);
            }
        }
        return i != this.size;
    }

    @Override
    public final void putAll(Map map) {
        int i = this.size;
        // Capacity grows once up front for the case where every key is new. A duplicate key simply
        // overwrites its value through put.
        ensureCapacity(map.size() + i);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final Collection values() {
        OrderedSetView orderedSetView = this.valuesCache;
        if (orderedSetView == null) {
            orderedSetView = new OrderedSetView(this);
            this.valuesCache = orderedSetView;
        }
        return orderedSetView;
    }
}
