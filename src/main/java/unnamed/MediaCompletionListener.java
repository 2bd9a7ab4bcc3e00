/*
 * A completion callback whose kind selects the reaction. Kind 0 resets the shared
 * AudioPlaybackManager state: it updates playback as stopped, cancels and clears the playback job,
 * and rewinds the manager's player. Any other kind only rewinds the player that finished.
 */
package unnamed;

import android.media.MediaPlayer;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;

    public MediaCompletionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        switch (this.kind) {
            case 0: {
                AudioPlaybackManager.setProgressState(false, 0L, 9);
                kotlinx.coroutines.Job job = AudioPlaybackManager.progressJob;
                if (job != null) {
                    job.cancel(null);
                }

                AudioPlaybackManager.progressJob = null;
                MediaPlayer p = AudioPlaybackManager.player;
                if (p != null) {
                    // Rewinds the manager's stored player, which is not necessarily the player
                    // passed to this callback.
                    p.seekTo(0);
                }
                break;
            }
            
            default:
                player.seekTo(0);
                break;
        }
    }
}
