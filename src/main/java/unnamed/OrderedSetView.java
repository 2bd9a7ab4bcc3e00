/*
 * Exposes the elements of a source storage as a Collection view that supports lookup and removal
 * but not adding. Lookups, removals, size and array copies all go straight to the source's
 * indexOf, elementAt, removeAt and size, so a change made through the view is a change to the
 * source. Clearing the view clears the source.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public final class OrderedSetView implements Collection {
    /**
     * The storage this view reads and removes from; every operation reads it live, so the view
     * always reflects its current contents.
     */
    public final ArrayMap2 source;

    public OrderedSetView(ArrayMap2 source) {
        this.source = source;
    }

    @Override
    public final boolean add(Object element) {
        // Adding is refused because the view only reflects the source and offers no insertion
        // path.
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.source.clear();
    }

    @Override
    public final boolean contains(Object element) {
        // A negative index from indexOf means absent, so any index of zero or more counts as
        // present.
        return this.source.indexOf(element) >= 0;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (!this.contains(iterator.next())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isEmpty() {
        return this.source.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new ArraySetIterator(this.source, 1);
    }

    @Override
    public final boolean remove(Object element) {
        ArraySetStorage source = this.source;
        int i = source.indexOf(element);
        if (i >= 0) {
            source.removeAt(i);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        ArraySetStorage source = this.source;
        int i = 0;
        boolean flag = false;
        int i1 = source.size;
        while (i < i1) {
            // removeAt shifts later elements down one slot, so i is stepped back and the bound i1
            // shrunk to test the element that moved into slot i; e.g. with size 3, removing slot 0
            // makes the old slot 1 the next one checked at i = 0, and the loop ends at 2.
            if (collection.contains(source.elementAt(i))) {
                source.removeAt(i);
                i--;
                i1--;
                flag = true;
            }
            i++;
        }
        return flag;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        ArraySetStorage source = this.source;
        int i = 0;
        boolean flag = false;
        int i1 = source.size;
        while (i < i1) {
            // Same shifting walk as removeAll, but it removes the elements the given collection
            // does not contain.
            if (!collection.contains(source.elementAt(i))) {
                source.removeAt(i);
                i--;
                i1--;
                flag = true;
            }
            i++;
        }
        return flag;
    }

    @Override
    public final int size() {
        return this.source.size;
    }

    @Override
    public final Object[] toArray(Object[] array) {
        ArraySetStorage source = this.source;
        int size = source.size;
        // A too-short array is replaced by a new one of the same component type, sized exactly to
        // the contents.
        if (array.length < size) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        }
        for (int i = 0; i < size; i++) {
            Object element = source.elementAt(i);
            array[i] = element;
        }
        // When the array is longer than needed, the slot just after the last element is nulled;
        // e.g. size 2 into a length-5 array sets index 2 to null and leaves 3 and 4 untouched.
        if (array.length > size) {
            array[size] = null;
        }
        return array;
    }

    @Override
    public final Object[] toArray() {
        ArraySetStorage source = this.source;
        int size = source.size;
        Object[] array = new Object[size];
        for (int i = 0; i < size; i++) {
            Object element = source.elementAt(i);
            array[i] = element;
        }
        return array;
    }
}
