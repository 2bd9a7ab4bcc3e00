/*
 * PlaybackSession over a prepared VideoView (VideoPlayerView binds it once the view's player is
 * prepared); close stops playback.
 */
package unnamed;

import android.widget.VideoView;

public final class VideoViewPlayer implements PlaybackSession {
    public final VideoView videoView;

    public VideoViewPlayer(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void play() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void playFrom(long position) {
        seekTo(position);
        play();
    }

    @Override
    public void seekTo(long position) {
        videoView.seekTo((int) Math.min(position, 2147483647L));
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public long getPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void close() {
        videoView.stopPlayback();
    }
}
