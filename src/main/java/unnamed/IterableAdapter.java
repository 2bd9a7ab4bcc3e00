/*
 * Exposes one stored source object as an Iterable, with a kind code fixed at construction deciding
 * what the source is and how to walk it.
 */
package unnamed;

import java.util.Iterator;

public final class IterableAdapter
        implements Iterable,
        ElementSource {

    @Override
    public final Iterator iterator() {
        // Kind 0 treats source as an Object array, and kind 1 as a supplier of an iterator that is
        // wrapped in a filter. Any other value treats source as an iterable holder. The source
        // must match its kind or the cast throws ClassCastException.
        switch (this.kind) {
            default: {
                IterableHolder holder = (IterableHolder)this.source;
                return holder.iterator();
            }
            case 1: {
                ThunkSupplier thunkSupplier = (ThunkSupplier)this.source;
                Iterator iterator = (Iterator)thunkSupplier.invoke();
                return new FilteringIterator(iterator);
            }
            // Case 0 has no body and leaves the switch, reaching the array branch below.
            case 0: 
        }
        Object[] objectArray = (Object[])this.source;
        return new ArrayIterator(objectArray);
    }

    public final Object source;
    public final int kind;

    public IterableAdapter(Object object, int n) {
        this.kind = n;
        this.source = object;
    }
}
