/*
 * A tap on a note card, handed to the adapter's callback for the note the card shows: 0 the
 * follow-up button, 1 the card, 2 favourite, 3 delete, 4 the sync row. A card that shows no note
 * (a recording being saved) does nothing.
 */
package unnamed;

import ai.brironex.data.model.NoteItem;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class NoteCardClickListener implements View.OnClickListener {
    public final NoteCardViewHolder holder;
    public final NoteListAdapter adapter;
    public final int kind;

    public NoteCardClickListener(NoteCardViewHolder holder, NoteListAdapter adapter, int kind) {
        this.holder = holder;
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        NoteItem item = holder.currentItem;
        Function1 action;
        switch (kind) {
            case 0: action = adapter.onShareClick; break;
            case 1: action = adapter.onItemClick; break;
            case 2: action = adapter.onFavoriteClick; break;
            case 3: action = adapter.onDeleteClick; break;
            default: action = adapter.onSyncClick; break;
        }
        if (item != null && action != null) {
            action.invoke(item);
        }
    }
}
