/*
 * Playback view for a local file, with a top area and a control row. The top area holds an
 * optional VideoView, a loading spinner and a hidden failure message; the row holds a play button,
 * seek bar and time label. With a VideoView, its prepared, completion and error listeners drive
 * playback; otherwise startJob prepares playback from the file. Either way the result is bound
 * through setPlayer, which hides the spinner, sizes the seek bar from the duration and restores
 * savedPosition. updateJob runs from construction on, and release cancels both jobs and frees the
 * player.
 */
package unnamed;

import kotlinx.coroutines.Job;
import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import ai.brironex.R;

import androidx.lifecycle.LifecycleCoroutineScope;

import java.io.File;

public final class VideoPlayerView extends LinearLayout {
    public static final int UNSET = 0;
    public final ProgressBar loadingSpinner;
    public final TextView messageView;
    public final ImageButton playButton;
    /**
     * Null until a player is bound, and again after release or showLoadError; position reads then
     * fall back to savedPosition.
     */
    public PlaybackSession player;
    /**
     * Position to restore when a player is bound, seeded from the constructor; showLoadError
     * resets it to 0.
     */
    public int savedPosition;
    public final SeekBar seekBar;
    /**
     * While true, updatePlayButton leaves the seek bar progress and time label untouched.
     */
    public boolean seeking;
    public Job startJob;
    public final Job updateJob;
    public final VideoView videoView;
    public final TextView timeLabel;

    public VideoPlayerView(Context context, File file, boolean useVideoView, int startPosition, LifecycleCoroutineScope scope) {
        super(context);
        // Throws NullPointerException for a null file before any view is built.
        file.getClass();
        FrameLayout frameLayout = new FrameLayout(context);
        this.loadingSpinner = new ProgressBar(context);
        this.messageView = new TextView(context);
        this.playButton = new ImageButton(context);
        this.seekBar = new SeekBar(context);
        this.timeLabel = new TextView(context);
        // Without a VideoView the player has to come from startJob instead of from listeners.
        this.videoView = useVideoView ? new VideoView(context) : null;
        this.savedPosition = startPosition;
        setOrientation(1);
        VideoView videoView = this.videoView;
        if (videoView != null) {
            frameLayout.addView(videoView, new FrameLayout.LayoutParams(-1, -1, 17));
        }
        frameLayout.addView(this.loadingSpinner, new FrameLayout.LayoutParams(dpToPx(32), dpToPx(32), 17));
        this.messageView.setTextColor(context.getColor(R.color.material_on_background));
        this.messageView.setGravity(17);
        this.messageView.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
        this.messageView.setText(R.string.video_load_failed);
        this.messageView.setVisibility(8);
        frameLayout.addView(this.messageView, new FrameLayout.LayoutParams(-1, -2, 17));
        // With a VideoView the top area takes the leftover height through weight 1; without one it
        // is a fixed 68dp strip for the spinner and message.
        addView(frameLayout, useVideoView ? new LinearLayout.LayoutParams(-1, 0, 1.0f) : new LinearLayout.LayoutParams(-1, dpToPx(68)));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(16);
        this.playButton.setBackgroundColor(0);
        // The controls stay disabled until setPlayer runs.
        this.playButton.setEnabled(false);
        // ClickHandler kind 7: toggles playback from the current state, then refreshes the play
        // button; with no player the click does nothing.
        this.playButton.setOnClickListener(v -> {
            PlaybackSession playbackSession = this.player;
            if (playbackSession != null) {
                if (playbackSession.isPlaying()) {
                    playbackSession.pause();
                } else {
                    playbackSession.play();
                }
                updatePlayButton();
            }
        });
        linearLayout.addView(this.playButton, new LinearLayout.LayoutParams(dpToPx(52), dpToPx(52)));
        this.seekBar.setEnabled(false);
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
        linearLayout.addView(this.seekBar, new LinearLayout.LayoutParams(0, dpToPx(52), 1.0f));
        this.timeLabel.setTextColor(context.getColor(R.color.material_on_background));
        this.timeLabel.setPadding(dpToPx(4), 0, dpToPx(12), 0);
        linearLayout.addView(this.timeLabel, new LinearLayout.LayoutParams(-2, -2));
        addView(linearLayout, new LinearLayout.LayoutParams(-1, -2));
        // No player exists yet, so this shows the play icon and a label built from seek bar
        // progress and max, both still 0.
        updatePlayButton();
        VideoView videoView2 = this.videoView;
        if (videoView2 != null) {
            videoView2.setOnPreparedListener(new VideoPreparedListener(this, videoView2));
            this.videoView.setOnCompletionListener(mp -> updatePlayButton());
            // MediaErrorListener kind 0: returning true reports the error as handled, so the
            // player does not go on to call its completion listener.
            this.videoView.setOnErrorListener((mp, what, extra) -> {
                Logger.tree.w("Local video preview failed");
                showLoadError();
                return true;
            });
            this.videoView.setVideoURI(Uri.fromFile(file));
        } else {
            this.startJob = CoroutineLauncher.launch(scope, null, null, (s, continuation) -> AudioDecoder.preview(this, file, continuation), 3);
        }
        this.updateJob = CoroutineLauncher.launch(scope, null, null, new SuspendTask4(this, null, 19), 3);
    }

    public static void attachVideoView(VideoPlayerView videoPlayerView, VideoView videoView) {
        videoPlayerView.setPlayer(new VideoViewPlayer(videoView));
    }

    public static final void bindPlayer(VideoPlayerView videoPlayerView, PlaybackSession playbackSession) {
        videoPlayerView.setPlayer(playbackSession);
    }

    /**
     * Truncates toward zero, e.g. density 2.75 and 32dp give 88px.
     */
    public final int dpToPx(int dp) {
        return (int) (getResources().getDisplayMetrics().density * dp);
    }

    public final int getPlaybackPosition() {
        PlaybackSession playbackSession = this.player;
        if (playbackSession != null) {
            return (int) playbackSession.getPosition();
        }
        return this.savedPosition;
    }

    private final void setPlayer(PlaybackSession playbackSession) {
        this.player = playbackSession;
        this.loadingSpinner.setVisibility(8);
        this.messageView.setVisibility(8);
        // clampLong bounds the duration to 0 and Integer.MAX_VALUE before the int cast, and the
        // seek bar is enabled only for a positive result.
        this.seekBar.setMax((int) MathUtils.clampLong(playbackSession.getDuration(), 0L, 2147483647L));
        this.playButton.setEnabled(true);
        SeekBar seekBar = this.seekBar;
        seekBar.setEnabled(seekBar.getMax() > 0);
        if (this.seekBar.getMax() > 0) {
            int position = this.savedPosition;
            // Seeks only with a positive duration and either a saved position or a VideoView,
            // clamping into 1..max; e.g. saved 0 with a VideoView and max 5000 seeks to 1, and
            // saved 9000 seeks to 5000.
            if (position > 0 || this.videoView != null) {
                playbackSession.seekTo(MathUtils.clampInt(position, 1, this.seekBar.getMax()));
            }
        }
        updatePlayButton();
    }

    /**
     * Icon and content description follow isPlaying, taken as false when no player is bound;
     * progress and label are then synced unless the user is seeking.
     */
    public final void updatePlayButton() {
        PlaybackSession playbackSession = this.player;
        boolean playing = playbackSession != null ? playbackSession.isPlaying() : false;
        ImageButton imageButton = this.playButton;
        imageButton.setImageResource(playing ? R.drawable.ic_pause_filled : R.drawable.ic_play_filled);
        imageButton.setContentDescription(getContext().getString(playing ? R.string.pause : R.string.play));
        if (this.seeking) {
            return;
        }
        this.seekBar.setProgress(getPlaybackPosition());
        updateTimeLabel(this.seekBar.getProgress());
    }

    public final void updateTimeLabel(int i) {
        // Shows the given position over the seek bar max, both passed through formatDuration.
        this.timeLabel.setText(AndroidUtils.formatDuration(i) + " / " + AndroidUtils.formatDuration(this.seekBar.getMax()));
    }

    /**
     * Cancels startJob if it was launched, then updateJob. The player is cleared before it is
     * closed, so later position reads use savedPosition. The VideoView is only stopped directly
     * when no player was bound.
     */
    public final void release() {
        Job coroutineJob = this.startJob;
        if (coroutineJob != null) {
            coroutineJob.cancel(null);
        }
        this.updateJob.cancel(null);
        PlaybackSession playbackSession = this.player;
        this.player = null;
        if (playbackSession != null) {
            playbackSession.close();
            return;
        }
        VideoView videoView = this.videoView;
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Detaches and closes any player and forgets the saved position. The spinner is swapped for
     * the failure message, the controls are disabled and the seek range is set to 0.
     */
    public final void showLoadError() {
        PlaybackSession playbackSession = this.player;
        this.player = null;
        this.savedPosition = 0;
        if (playbackSession != null) {
            playbackSession.close();
        }
        this.loadingSpinner.setVisibility(8);
        this.messageView.setVisibility(0);
        this.playButton.setEnabled(false);
        this.seekBar.setEnabled(false);
        this.seekBar.setMax(0);
        updatePlayButton();
    }
}
