/*
 * Iterates in one of two modes chosen by constructor: mapping an upstream sequence through a
 * transformer, or walking a View hierarchy depth-first in pre-order. The tree walk keeps the
 * iterator for the current level plus a stack of parent iterators. After returning a ViewGroup
 * that has children it descends into them, and once a level runs out it pops back up to the first
 * parent level with items left. Removal is never supported in either mode.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.markers.KMappedMarker;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public final class ViewTreeIterator implements Iterator, KMappedMarker {
    public final int kind;

    // The mapped sequence for kind 0, the stack of parent iterators otherwise.
    public final Object source;

    /**
     * Source of the next element; in tree mode it changes as the walk descends and climbs.
     */
    public Iterator current;

    /**
     * Starts a tree walk over the given iterator with an empty parent stack.
     */
    public ViewTreeIterator(EnumIterator iterator) {
        this.kind = 1;
        this.source = new ArrayList();
        this.current = iterator;
    }

    @Override
    public final boolean hasNext() {
        // Only current is checked, which works because next() never leaves an exhausted current
        // while the stack still holds a parent with items.
        switch (this.kind) {
            case 0:
                return current.hasNext();
            default:
                return current.hasNext();
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                return ((MappedSequence) source).transformer.invoke(current.next());
            default:
                Object next = current.next();
                ArrayList arrayDeque = (ArrayList) source;
                View view = (View) next;
                Iterator children = null;
                ViewGroup viewGroup;
                if (!(view instanceof ViewGroup)) {
                    viewGroup = null;
                } else {
                    viewGroup = (ViewGroup) view;
                }
                if (viewGroup != null) {
                    children = new EnumIterator(viewGroup, 2);
                }
                // Descending pushes the current level so it resumes after the subtree: for root A
                // with children B and C, where B has child D, the order is A, B, D, C.
                if (children != null && children.hasNext()) {
                    arrayDeque.add(current);
                    current = children;
                } else {
                    // After a leaf, every exhausted level is popped, so current is either
                    // non-empty or the stack is empty and the walk is over.
                    while (!current.hasNext() && !arrayDeque.isEmpty()) {
                        current = (Iterator) CollectionUtils.last(arrayDeque);
                        CollectionsKt.removeLast(arrayDeque);
                    }
                }
                return next;
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public ViewTreeIterator(MappedSequence mappedSequence) {
        this.kind = 0;
        this.source = mappedSequence;
        this.current = mappedSequence.upstream.iterator();
    }
}
