/*
 * Tells the note list's differ which rows are the same row: a note by its note id, a recording
 * card by its session id; the contents are the same when the rows are equal.
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

public final class ItemDiffCallback extends DiffUtil.ItemCallback<NoteTuple> {
    public final int kind;

    public ItemDiffCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean areItemsTheSame(NoteTuple oldItem, NoteTuple newItem) {
        if (oldItem instanceof NoteEvent && newItem instanceof NoteEvent) {
            return ((NoteEvent) oldItem).item.getNoteId().equals(((NoteEvent) newItem).item.getNoteId());
        }
        if (oldItem instanceof RecordingTask && newItem instanceof RecordingTask) {
            return ((RecordingTask) oldItem).card.id.equals(((RecordingTask) newItem).card.id);
        }
        return false;
    }

    @Override
    public boolean areContentsTheSame(NoteTuple oldItem, NoteTuple newItem) {
        return oldItem.equals(newItem);
    }
}
