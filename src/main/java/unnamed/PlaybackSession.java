/*
 * A player that the preview views and the bridge's audio player drive: MediaPlayerAdapter over a
 * MediaPlayer, VideoViewPlayer over a VideoView.
 */
package unnamed;

public interface PlaybackSession {
    boolean isPlaying();

    void play();

    void pause();

    /** Seeks to position (ms) and plays from there. */
    void playFrom(long position);

    void seekTo(long position);

    long getDuration();

    long getPosition();

    void close();
}
