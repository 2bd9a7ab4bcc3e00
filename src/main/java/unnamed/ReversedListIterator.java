/*
 * Gives a reversed view of a ReversibleList's items by swapping the next and previous calls on a
 * forward delegate iterator and mirroring its indices against the list size.
 */
package unnamed;

import java.util.ListIterator;

// Walks the backing list from its end towards its start.
public final class ReversedListIterator implements ListIterator, ReverseAwareIterator {
    public final ListIterator delegate;
    public final ReversibleList list;

    @Override
    public final void add(Object element) {
        ListIterator iterator = this.delegate;
        iterator.add(element);
        // Forward add leaves the cursor after the new element, so stepping back puts it behind the
        // reversed cursor, where a reversed previous() returns it.
        iterator.previous();
    }

    @Override
    public final boolean hasNext() {
        return this.delegate.hasPrevious();
    }

    @Override
    public final boolean hasPrevious() {
        return this.delegate.hasNext();
    }

    @Override
    public final Object next() {
        return this.delegate.previous();
    }

    @Override
    public final int nextIndex() {
        // Mirrors the forward index: with size 5 and delegate previousIndex 3, the reversed next
        // index is 4 - 3 = 1.
        return (this.list.size() - 1) - this.delegate.previousIndex();
    }

    @Override
    public final Object previous() {
        return this.delegate.next();
    }

    @Override
    public final int previousIndex() {
        return (this.list.size() - 1) - this.delegate.nextIndex();
    }

    @Override
    public final void remove() {
        this.delegate.remove();
    }

    @Override
    public final void set(Object element) {
        this.delegate.set(element);
    }

    public ReversedListIterator(ReversibleList list, int index) {
        this.list = list;
        // The delegate starts at the forward position that ListMerger.reversePosition gives for
        // the reversed index.
        this.delegate = list.items.listIterator(ListMerger.reversePosition(list, index));
    }
}
