/*
 * Integer sequence wrapper whose take returns itself and whose iterator is a LimitedIterator over
 * this wrapper.
 */
package unnamed;

import java.util.Iterator;

public final class LimitedSequence implements IntProgressionIterable, LimitedSource {
    public final IntProgressionIterable source;

    public LimitedSequence(IntProgressionIterable sequence) {
        this.source = sequence;
    }

    @Override
    public final IntProgressionIterable take() {
        return this;
    }

    @Override
    public final Iterator iterator() {
        return new LimitedIterator(this);
    }

    @Override
    public final IntProgressionIterable limit(int i) {
        // Values of 6 or more yield the empty iterable; smaller ones build a RangedSequence over
        // source bounded by i and 6, so limit(2) builds RangedSequence(source, 2, 6).
        if (i >= 6) {
            return EmptyIterable.INSTANCE;
        }
        return new RangedSequence(this.source, i, 6);
    }
}
