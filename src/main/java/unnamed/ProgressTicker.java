/*
 * Refreshes the video player's progress, then reposts itself on the activity's handler every 500
 * ms while the video plays. Once playback stops the chain ends, and it must be posted again to
 * restart.
 */
package unnamed;

import ai.brironex.databinding.ActivityVideoPlayerBinding;
import ai.brironex.ui.viewer.VideoPlayerActivity;

public final class ProgressTicker implements Runnable {
   public final VideoPlayerActivity activity;

   public ProgressTicker(VideoPlayerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      activity.updateProgress();
      ActivityVideoPlayerBinding binding = activity.binding;
      if (binding == null) {
         RuntimeChecks.throwUninitialized("binding");
         throw null;
      }
      boolean playing = binding.videoView.isPlaying();
      if (playing) {
         activity.handler.postDelayed(this, 500);
      }
   }
}
