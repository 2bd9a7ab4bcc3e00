/*
 * Lazy iterator over a source iterator, working in one of three modes chosen by the constructor.
 * Kind 0 keeps items whose predicate result equals sendWhen, kind 1 flattens each item into an
 * inner iterator, and kind 2 yields items until the predicate first returns false. hasNext
 * computes the next item ahead of time and caches it; next hands it out and resets state, so
 * repeated hasNext calls never advance the source twice. Removal is never supported.
 */
package unnamed;

import kotlin.sequences.Sequence;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.functions.Function1;
import java.util.Iterator;

public final class SequenceIterator implements Iterator, KMappedMarker {
    /**
     * For kinds 0 and 2 this holds the look-ahead item. For kind 1 it holds the current inner
     * Iterator, not an item.
     */
    public Object current;
    public final int kind;
    public final Sequence sequence;
    public final Iterator iterator;
    /**
     * For kinds 0 and 2: -1 means nothing has been computed yet, 1 means an item waits in current,
     * and 0 means the source is exhausted. For kind 1: 0 means look again, 1 means the inner
     * iterator has an item, and 2 means finished. The kind 1 constructor leaves the default of 0.
     */
    public int state;

    public SequenceIterator(FileWalkConfig fileWalkConfig) {
        kind = 2;
        this.sequence = fileWalkConfig;
        this.iterator = ((Sequence) fileWalkConfig.sequence).iterator();
        this.state = -1;
    }

    /**
     * Skips source items until one has a predicate result that matches sendWhen. For example, with
     * sendWhen false, items for which the predicate returns true are dropped. Sets state to 0 once
     * the source runs out.
     */
    public void computeNextFiltered() {
        FilterSequence filterSequence = (FilterSequence) this.sequence;
        while (true) {
            Iterator source = this.iterator;
            if (source.hasNext()) {
                Object next = source.next();
                if (((Boolean) filterSequence.predicate.invoke(next)).booleanValue() == filterSequence.sendWhen) {
                    this.current = next;
                    this.state = 1;
                    return;
                }
            } else {
                this.state = 0;
                return;
            }
        }
    }

    /**
     * Examines exactly one source item. If the predicate rejects it or the source is empty, state
     * becomes 0; that item is consumed and never returned. Because only -1 triggers a new
     * computation, the iterator then stays finished even if later items would pass.
     */
    public void computeNextTakeWhile() {
        Iterator source = this.iterator;
        if (source.hasNext()) {
            Object next = source.next();
            if (((Boolean) ((Function1) ((FileWalkConfig) this.sequence).predicate).invoke(next)).booleanValue()) {
                this.state = 1;
                this.current = next;
                return;
            }
        }
        this.state = 0;
    }

    /**
     * Reuses the current inner iterator while it has items. Otherwise it transforms each source
     * item, asks iteratorOf for an inner iterator and skips empty ones. For example, with source
     * [a, b], where a gives nothing and b gives [x, y], this stores b's iterator. Once the source
     * is exhausted it sets state to 2 and clears current, so hasNext stays false.
     */
    public boolean ensureItemIterator() {
        Iterator itemIterator = (Iterator) this.current;
        if (itemIterator != null && itemIterator.hasNext()) {
            this.state = 1;
            return true;
        }
        while (true) {
            Iterator source = this.iterator;
            if (!source.hasNext()) {
                break;
            }
            Object next = source.next();
            FlatMapSequence flatMapSequence = (FlatMapSequence) this.sequence;
            Iterator it2 = (Iterator) flatMapSequence.iteratorOf.invoke(flatMapSequence.transformer.invoke(next));
            if (it2.hasNext()) {
                this.current = it2;
                this.state = 1;
                return true;
            }
        }
        this.state = 2;
        this.current = null;
        return false;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                // Computes only when nothing is pending, so repeated hasNext calls do not consume
                // extra source items.
                if (this.state == -1) {
                    computeNextFiltered();
                }
                return this.state == 1;
            case 1:
                int i = this.state;
                if (i == 1) {
                    return true;
                }
                if (i == 2) {
                    return false;
                }
                // State 0 can still mean the stored inner iterator has elements;
                // ensureItemIterator checks that before pulling from the source.
                return ensureItemIterator();
            default:
                if (this.state == -1) {
                    computeNextTakeWhile();
                }
                return this.state == 1;
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        Object orThrow = null;
        switch (this.kind) {
            case 0:
                if (this.state == -1) {
                    computeNextFiltered();
                }
                if (this.state == 0) {
                    Log2.throwNoSuchElement();
                } else {
                    orThrow = this.current;
                    this.current = null;
                    // Resetting to -1 makes the next call compute afresh, and clearing current
                    // drops the reference to the item just returned.
                    this.state = -1;
                }
                break;
            case 1:
                int i = this.state;
                if (i == 2) {
                    Log2.throwNoSuchElement();
                } else if (i == 0 && !ensureItemIterator()) {
                    Log2.throwNoSuchElement();
                } else {
                    // Setting state back to 0 makes the next call check the same inner iterator
                    // for more elements before moving to the next source item.
                    this.state = 0;
                    Iterator it = (Iterator) this.current;
                    it.getClass();
                    orThrow = it.next();
                }
                break;
            default:
                if (this.state == -1) {
                    computeNextTakeWhile();
                }
                if (this.state == 0) {
                    Log2.throwNoSuchElement();
                } else {
                    orThrow = this.current;
                    this.current = null;
                    this.state = -1;
                }
                break;
        }
        return orThrow;
    }

    @Override // java.util.Iterator
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 1:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public SequenceIterator(FlatMapSequence flatMapSequence) {
        this.kind = 1;
        this.sequence = flatMapSequence;
        this.iterator = flatMapSequence.sequence.iterator();
    }

    public SequenceIterator(FilterSequence filterSequence) {
        this.kind = 0;
        this.sequence = filterSequence;
        this.iterator = filterSequence.sequence.iterator();
        this.state = -1;
    }
}
