/*
 * Integer sequence wrapper whose take returns itself and whose iterator is a LimitedIterator over
 * this wrapper.
 */
package unnamed;

import kotlin.sequences.Sequence;
import java.util.Iterator;

public final class LimitedSequence implements Sequence, LimitedSource {
    public final Sequence source;

    public LimitedSequence(Sequence sequence) {
        this.source = sequence;
    }

    @Override
    public final Sequence take() {
        return this;
    }

    @Override
    public final Iterator iterator() {
        return new LimitedIterator(this);
    }

    @Override
    public final Sequence limit(int i) {
        // Values of 6 or more yield the empty iterable; smaller ones build a RangedSequence over
        // source bounded by i and 6, so limit(2) builds RangedSequence(source, 2, 6).
        if (i >= 6) {
            return EmptyIterable.INSTANCE;
        }
        return new RangedSequence(this.source, i, 6);
    }
}
