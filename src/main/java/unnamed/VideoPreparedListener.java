/*
 * Prepared listener that, once the MediaPlayer behind the VideoView is ready, hands that VideoView
 * to its owning VideoPlayerView through attachVideoView; the MediaPlayer argument is not used.
 */
package unnamed;

import android.media.MediaPlayer;
import android.widget.VideoView;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoView videoView;
    public final VideoPlayerView owner;

    public VideoPreparedListener(VideoPlayerView owner, VideoView videoView) {
        this.owner = owner;
        this.videoView = videoView;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        VideoPlayerView.attachVideoView(owner, videoView);
    }
}
