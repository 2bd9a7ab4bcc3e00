/*
 * Event that carries one NoteItem, with equality, hash and text form all based only on that item.
 */
package unnamed;

import ai.brironex.data.model.NoteItem;

public final class NoteEvent extends NoteTuple {
    public final NoteItem item;

    public NoteEvent(NoteItem item) {
        this.item = item;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NoteEvent)) {
            return false;
        }
        NoteEvent note = (NoteEvent) obj;
        return ObjectUtils.areEqual(this.item, note.item);
    }

    @Override
    public final int hashCode() {
        // This dereferences item, so hashing needs a non-null item.
        return this.item.hashCode();
    }

    @Override
    public final String toString() {
        return "Note(item=" + this.item + ")";
    }
}
