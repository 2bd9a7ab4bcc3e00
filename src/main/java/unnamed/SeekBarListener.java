/*
 * Dispatches seek-bar events to one of three targets chosen by kind: 0 drives a VideoPlayerView, 1
 * a NoteCardViewHolder through the static AudioPlaybackManager, and any other value a
 * VideoPlayerActivity. The target must have the type that matches kind, or the casts fail on the
 * first event. For kind 0 and the default, onStartTrackingTouch and onStopTrackingTouch set and
 * then clear a drag flag on the target. Kind 1 reacts only to progress changes, and only
 * user-initiated changes ever seek or relabel.
 */
package unnamed;

import ai.brironex.databinding.ActivityVideoPlayerBinding;
import ai.brironex.ui.viewer.VideoPlayerActivity;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
  public final int kind;

  /**
   * Cast in every callback to the type that kind selects, so a mismatched pair throws
   * ClassCastException.
   */
  public final Object target;

  public SeekBarListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  private final void onTrackingTouchIgnored(SeekBar seekBar) {}

  private final void onTrackingReleaseIgnored(SeekBar seekBar) {}

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    switch (kind) {
      case 0:
        VideoPlayerView view = (VideoPlayerView) target;
        seekBar.getClass();
        // Progress is used unchanged as the position here, saved on the view even when player is
        // null, and every user change seeks immediately rather than waiting for release.
        if (fromUser) {
          view.savedPosition = progress;
          PlaybackSession player = view.player;
          if (player != null) {
            player.seekTo(progress);
          }
          view.updateTimeLabel(progress);
        }
        break;
      case 1:
        // Programmatic progress updates are ignored, so setting the bar from playback never seeks
        // back into the player.
        if (fromUser && ((NoteCardViewHolder) target).currentItem != null) {
          // Read duration and seek directly
          MediaPlayer currentPlayer = AudioPlaybackManager.player;
          long duration = AudioPlaybackManager.playbackFlow.getValue().durationMs;

          // A non-positive duration skips seeking. Otherwise progress is a 0-100 percentage, so
          // progress 25 with a duration of 200000 seeks to 50000.
          if (duration > 0) {
            // progress is 0-100 for SeekBar, convert to actual position
            long seekPosition = (long) ((progress / 100f) * duration);
            MediaPlayer mediaPlayer = AudioPlaybackManager.player;
            if (mediaPlayer != null) {
              mediaPlayer.seekTo((int) seekPosition);
              // The shared state is updated only after the player actually seeks, so the two stay
              // in step.
              AudioPlaybackManager.setProgressState(false, seekPosition, 11);
            }
          }
        }
        break;
      default:
        VideoPlayerActivity activity = (VideoPlayerActivity) target;
        // During a drag only the time label follows the thumb; the real seek waits for
        // onStopTrackingTouch.
        if (fromUser && activity.isDragging) {
          ActivityVideoPlayerBinding activityVideoPlayerBinding = activity.binding;
          if (activityVideoPlayerBinding == null) {
            ObjectUtils.throwUninitializedProperty("binding");
            throw null;
          }
          // Progress 50 of a 7400000 ms video gives 3700000.
          int newPosition =
              (int) ((progress / 100f) * activityVideoPlayerBinding.videoView.getDuration());

          ActivityVideoPlayerBinding activityVideoPlayerBinding2 = activity.binding;
          if (activityVideoPlayerBinding2 == null) {
            ObjectUtils.throwUninitializedProperty("binding");
            throw null;
          }
          TextView textView = activityVideoPlayerBinding2.tvCurrentTime;
          // 3700000 ms is 3700 s, giving hours 1, minutes 100 / 60 = 1 and seconds 40, shown as
          // 1:01:40; under an hour, 75000 ms shows 1:15.
          long totalSeconds = newPosition / 1000L;
          long hours = totalSeconds / 3600;
          long remainingFromHours = totalSeconds % 3600;
          long minutes = remainingFromHours / 60;
          long seconds = totalSeconds % 60;
          String timeText;
          if (hours > 0) {
            timeText =
                String.format(
                    Locale.US, "%d:%02d:%02d", Arrays.copyOf(new Object[]{hours, minutes, seconds}, 3));
          } else {
            timeText =
                String.format(Locale.US, "%d:%02d", Arrays.copyOf(new Object[]{minutes, seconds}, 2));
          }
          textView.setText(timeText);
        }
        break;
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
    switch (kind) {
      case 0:
        VideoPlayerView view = (VideoPlayerView) target;
        seekBar.getClass();
        view.seeking = true;
        break;
      case 1:
        // Kind 1 keeps no drag state because it seeks directly in onProgressChanged.
        break;
      default:
        VideoPlayerActivity activity = (VideoPlayerActivity) target;
        activity.isDragging = true;
        // Removing the pending hideControlsRunnable keeps it from running mid-drag;
        // onStopTrackingTouch schedules it again.
        activity.handler.removeCallbacks(activity.hideControlsRunnable);
        break;
    }
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    switch (kind) {
      case 0:
        VideoPlayerView view = (VideoPlayerView) target;
        seekBar.getClass();
        view.seeking = false;
        break;
      case 1:
        break;
      default:
        VideoPlayerActivity activity = (VideoPlayerActivity) target;
        activity.isDragging = false;
        ActivityVideoPlayerBinding activityVideoPlayerBinding = activity.binding;
        if (activityVideoPlayerBinding == null) {
          ObjectUtils.throwUninitializedProperty("binding");
          throw null;
        }
        // Re-reads the final thumb position and performs the single seek for the drag, using the
        // same percentage mapping as onProgressChanged.
        int progress = activityVideoPlayerBinding.seekBar.getProgress();
        ActivityVideoPlayerBinding activityVideoPlayerBinding2 = activity.binding;
        if (activityVideoPlayerBinding2 == null) {
          ObjectUtils.throwUninitializedProperty("binding");
          throw null;
        }
        int newPosition =
            (int) ((progress / 100f) * activityVideoPlayerBinding2.videoView.getDuration());

        ActivityVideoPlayerBinding activityVideoPlayerBinding3 = activity.binding;
        if (activityVideoPlayerBinding3 == null) {
          ObjectUtils.throwUninitializedProperty("binding");
          throw null;
        }
        activityVideoPlayerBinding3.videoView.seekTo(newPosition);
        activity.scheduleHideControls();
        break;
    }
  }
}
