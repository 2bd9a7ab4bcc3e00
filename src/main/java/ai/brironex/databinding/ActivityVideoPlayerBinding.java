/*
 * Gives typed access to the views of the video player layout under its FrameLayout root: back and
 * play/pause buttons, the control bar, progress and seek bars, toolbar, time and title labels and
 * the VideoView. Both inflate overloads end in bind, which resolves every view once so the public
 * fields can be read later without further lookups. If any required view is absent, bind passes
 * the resource name of the first missing one to TouchHelper.logError and returns null instead of a
 * binding.
 */
package ai.brironex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ai.brironex.R;

import unnamed.TouchHelper;

public final class ActivityVideoPlayerBinding {
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final LinearLayout controlBar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final VideoView videoView;

  /**
   * Private, so the root is reached only through getRoot or getRootLayout; it is the same view
   * that was passed to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Private: instances come only from bind, which reaches this call only after every lookup
   * returned a non-null view.
   */
  private ActivityVideoPlayerBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnPlayPause, @NonNull LinearLayout controlBar,
      @NonNull ProgressBar progressBar, @NonNull SeekBar seekBar, @NonNull LinearLayout toolbar,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvDuration, @NonNull TextView tvTitle,
      @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPlayPause = btnPlayPause;
    this.controlBar = controlBar;
    this.progressBar = progressBar;
    this.seekBar = seekBar;
    this.toolbar = toolbar;
    this.tvCurrentTime = tvCurrentTime;
    this.tvDuration = tvDuration;
    this.tvTitle = tvTitle;
    this.videoView = videoView;
  }

  /**
   * Returns the same object as getRootLayout, widened to View.
   */
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attachToRoot false and, when asked, attached afterwards
   * with addView, so bind always receives the layout's own root rather than the parent; a non-null
   * parent still supplies layout params during inflation, and attachToParent true with a null
   * parent throws a NullPointerException at addView.
   */
  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores its id in id before the lookup and breaks out of the labelled block on a null
   * result, so the error path knows which view was missing and no later lookups run; rootView must
   * be a FrameLayout and each found view must match its cast, or a ClassCastException is thrown.
   */
  @NonNull
  public static ActivityVideoPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_back;
      ImageView btnBack = (ImageView) TouchHelper.findChildViewById(id, rootView);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageView btnPlayPause = (ImageView) TouchHelper.findChildViewById(id, rootView);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.control_bar;
      LinearLayout controlBar = (LinearLayout) TouchHelper.findChildViewById(id, rootView);
      if (controlBar == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) TouchHelper.findChildViewById(id, rootView);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = (SeekBar) TouchHelper.findChildViewById(id, rootView);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = (LinearLayout) TouchHelper.findChildViewById(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = (VideoView) TouchHelper.findChildViewById(id, rootView);
      if (videoView == null) {
        break missingId;
      }

      return new ActivityVideoPlayerBinding((FrameLayout) rootView, btnBack, btnPlayPause,
          controlBar, progressBar, seekBar, toolbar, tvCurrentTime, tvDuration, tvTitle, videoView);
    }
    // Reached only through a break: if, say, seek_bar is absent, the first four lookups succeed,
    // id holds R.id.seek_bar, and getResourceName turns it into its full package:id/seek_bar style
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.logError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
