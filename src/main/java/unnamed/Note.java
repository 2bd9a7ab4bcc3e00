/*
 * A NoteState holding one NoteItem, with equality and hashing taken from that item. toString
 * prints the item inside Note(...).
 */
package unnamed;

import ai.brironex.data.model.NoteItem;

public final class Note extends NoteState {
    public final NoteItem item;

    public Note(final NoteItem item) {
        super();
        this.item = item;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Note)) {
            return false;
        }
        final Note other = (Note) o;
        // Two Notes are equal exactly when their items are equal, which matches hashCode using the
        // item alone.
        if (!ObjectUtils.areEqual(item, other.item)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return item.hashCode();
    }

    @Override
    public final String toString() {
        return "Note(item=" + item + ")";
    }
}
