/*
 * A tap on a note card's audio row (0) or its play button (1): plays, pauses or resumes the note.
 */
package unnamed;

import android.view.View;

public final class AudioPlayerClickListener implements View.OnClickListener {
    public final NoteCardViewHolder holder;
    public final int kind;

    public AudioPlayerClickListener(NoteCardViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (holder.currentItem != null) {
            holder.togglePlayback(holder.currentItem);
        }
    }
}
