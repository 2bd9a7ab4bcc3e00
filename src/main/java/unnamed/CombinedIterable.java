/*
 * An iterable that keeps a source iterable and two functions. Every iterator() call builds a new
 * SequenceIterator from this object, so each traversal starts with its own iterator.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import java.util.Iterator;

public final class CombinedIterable implements IntProgressionIterable {
    public final IntProgressionIterable first;
    public final Function1 second;
    public final Function1 third;

    public CombinedIterable(IntProgressionIterable first, Function1 second, Function1 third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Iterator iterator() {
        return new SequenceIterator(this);
    }
}
