/*
 * Wraps a MediaPlayer as a PlaybackSession. Once close sets released, every call does nothing and
 * the getters return 0. playFrom pauses the player and sets seeking, so isPlaying keeps reporting
 * true until seeking is cleared, for example by pause.
 */
package unnamed;

import android.media.MediaPlayer;
import android.os.Build;

public final class MediaPlayerAdapter implements PlaybackSession {
    public boolean released;
    public boolean seeking;
    public final MediaPlayer player;

    public MediaPlayerAdapter(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean isPlaying() {
        // A released adapter never reports playing, even if seeking is still set.
        return !released && (seeking || player.isPlaying());
    }

    @Override
    public final void playFrom(long position) {
        if (released) return;
        MediaPlayer player = this.player;
        if (player.isPlaying()) player.pause();

        seeking = true;
        // Once the seek lands, playback starts from there unless pause or close came first.
        player.setOnSeekCompleteListener(mp -> {
            if (seeking && !released) {
                seeking = false;
                mp.start();
            }
        });
        // The position is clamped to 0 through the duration. For example, 90000 on 60000 ms of
        // media seeks to 60000.
        seekTo(MathUtils.clamp(position, 0L, getDuration()));
    }

    @Override
    public final void seekTo(long position) {
        if (released) return;

        if (Build.VERSION.SDK_INT >= 26) {
            player.seekTo(position, MediaPlayer.SEEK_CLOSEST);
            return;
        }

        // Before API 26, seekTo takes an int, so positions above Integer.MAX_VALUE are capped
        // instead of wrapping negative.
        player.seekTo((int) Math.min(position, 2147483647L));
    }

    @Override
    public final void close() {
        if (released) return;

        released = true;
        player.release();
    }

    @Override
    public final void play() {
        if (released) return;

        player.start();
    }

    @Override
    public final long getDuration() {
        if (released) return 0L;
        return player.getDuration();
    }

    @Override
    public final long getPosition() {
        if (released) return 0L;
        return player.getCurrentPosition();
    }

    @Override
    public final void pause() {
        // seeking is cleared before the released check, so pause always ends a pending seek state.
        seeking = false;
        if (released) return;

        MediaPlayer player = this.player;
        if (player.isPlaying()) {
            player.pause();
        }
    }
}
