/*
 * Starts a note's audio in the list's shared player once the player has prepared it.
 */
package unnamed;

import android.media.MediaPlayer;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final String noteId;
    public final int kind;

    public PlayerPreparedListener(String noteId, int kind) {
        this.noteId = noteId;
        this.kind = kind;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        AudioPlaybackManager.onPrepared(noteId, player);
    }
}
