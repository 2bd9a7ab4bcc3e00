/*
 * Sends a view click to one of three static VideoPlayerActivity handlers, so one listener class
 * can serve several buttons. The selector is fixed when the listener is built, and the clicked
 * view is passed through unchanged.
 */
package unnamed;

import ai.brironex.ui.viewer.VideoPlayerActivity;

import android.view.View;

public final class VideoPlayerClickListener implements View.OnClickListener {
    public final int which;
    public final VideoPlayerActivity activity;

    public VideoPlayerClickListener(VideoPlayerActivity videoPlayerActivity, int i) {
        this.which = i;
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.which;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // Selectors 0 and 1 pick the primary and secondary handlers. Every other value goes to the
        // tertiary one.
        switch (i) {
            case 0:
                VideoPlayerActivity.onPrimaryClick(videoPlayerActivity, view);
                return;
            case 1:
                VideoPlayerActivity.onSecondaryClick(videoPlayerActivity, view);
                return;
            default:
                VideoPlayerActivity.onTertiaryClick(videoPlayerActivity, view);
                return;
        }
    }
}
