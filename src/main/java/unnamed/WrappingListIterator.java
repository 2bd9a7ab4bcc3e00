/*
 * Presents a list in reverse order through the ListIterator interface by driving an underlying
 * list iterator backwards. next calls previous, previous calls next, and indices are mirrored
 * against the list size. Kind 0 wraps the delegate of a ListSource and passes add, remove and set
 * through; kind 1 wraps the items of a ReversedIterable and rejects every change. The underlying
 * start position comes from reverseIteratorIndex applied to the given index.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;
import java.util.ArrayList;
import java.util.ListIterator;

public final class WrappingListIterator implements ListIterator, KMappedMarker {
    public final int kind;
    public final Object collection;
    public final ListIterator listIterator;

    public WrappingListIterator(ReversedIterable reversedIterable, int i) {
        this.kind = 1;
        this.collection = reversedIterable;
        // The items are cast to ArrayList, so a ReversedIterable backed by any other list type
        // fails here with ClassCastException.
        this.listIterator = ((ArrayList) reversedIterable.items).listIterator(CollectionUtils.reverseIteratorIndex(i, reversedIterable));
    }

    @Override // java.util.ListIterator
    public final void add(Object obj) {
        switch (this.kind) {
            case 0:
                ListIterator listIterator = this.listIterator;
                listIterator.add(obj);
                // Stepping back after the add keeps reversed order consistent. For example, take
                // underlying [a,b,c] viewed as [c,b,a], with the cursor between c and b; after
                // add(x) and previous, the view is [c,x,b,a], next still returns b, and previous
                // returns x.
                listIterator.previous();
                return;
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.listIterator.hasPrevious();
            default:
                return this.listIterator.hasPrevious();
        }
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        switch (this.kind) {
            case 0:
                return this.listIterator.hasNext();
            default:
                return this.listIterator.hasNext();
        }
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final Object next() {
        switch (this.kind) {
            case 0:
                return this.listIterator.previous();
            default:
                return this.listIterator.previous();
        }
    }

    @Override // java.util.ListIterator
    public final int nextIndex() {
        switch (this.kind) {
            case 0:
                // For example, with size 5 and an underlying previousIndex of 3, the reversed
                // nextIndex is 5-1-3 = 1.
                return (((ListSource) this.collection).size() - 1) - this.listIterator.previousIndex();
            default:
                return (((ReversedIterable) this.collection).size() - 1) - this.listIterator.previousIndex();
        }
    }

    @Override // java.util.ListIterator
    public final Object previous() {
        switch (this.kind) {
            case 0:
                return this.listIterator.next();
            default:
                return this.listIterator.next();
        }
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        switch (this.kind) {
            case 0:
                // For example, with size 5 and an underlying nextIndex of 4, the reversed
                // previousIndex is 5-1-4 = 0.
                return (((ListSource) this.collection).size() - 1) - this.listIterator.nextIndex();
            default:
                return (((ReversedIterable) this.collection).size() - 1) - this.listIterator.nextIndex();
        }
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final void remove() {
        switch (this.kind) {
            case 0:
                // Removes the element last returned by either direction, so the underlying
                // iterator's own rules on when remove is allowed apply unchanged.
                this.listIterator.remove();
                return;
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    @Override // java.util.ListIterator
    public final void set(Object obj) {
        switch (this.kind) {
            case 0:
                this.listIterator.set(obj);
                return;
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public WrappingListIterator(ListSource listSource, int i) {
        this.kind = 0;
        this.collection = listSource;
        this.listIterator = listSource.delegate.listIterator(CollectionUtils.reverseIteratorIndex(i, listSource));
    }
}
