/*
 * A playback error in the list's shared player: the error is logged and the player let go.
 */
package unnamed;

import android.media.MediaPlayer;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        AppLog.INSTANCE.e("Audio playback error: " + what + ", " + extra);
        AudioPlaybackManager.release();
        return true;
    }
}
