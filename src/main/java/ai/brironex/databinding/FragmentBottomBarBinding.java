/*
 * Gives typed access to the nineteen views of the bottom bar layout under a MaterialCardView root:
 * record, note and more controls, recording pause, stop and duration views, highlight capture and
 * viewing controls with a count label, a notes EditText and a voice memo panel with preview and
 * status labels. Both inflate overloads end in bind, which resolves every view once in a fixed
 * order. A single missing view makes bind log that view's resource name and return null, so
 * callers get either every reference or none.
 */
package ai.brironex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import ai.brironex.R;
import unnamed.TouchHelper;

public final class FragmentBottomBarBinding {
  @NonNull
  public final ImageView btnCaptureHighlights;

  /**
   * btnMore, btnNote and btnRecord are typed as LinearLayout, not as a button class, so the layout
   * must declare them as LinearLayout for the casts in bind to succeed.
   */
  @NonNull
  public final LinearLayout btnMore;

  @NonNull
  public final LinearLayout btnNote;

  @NonNull
  public final ImageView btnPauseResume;

  @NonNull
  public final LinearLayout btnRecord;

  @NonNull
  public final ImageView btnStop;

  @NonNull
  public final ImageView btnViewHighlights;

  @NonNull
  public final TextView highlightsCount;

  @NonNull
  public final LinearLayout layoutRecordingActions;

  @NonNull
  public final LinearLayout layoutRecordingInfo;

  @NonNull
  public final EditText recordingNotes;

  @NonNull
  public final TextView tvMoreLabel;

  @NonNull
  public final TextView tvNoteLabel;

  @NonNull
  public final TextView tvRecordingDuration;

  @NonNull
  public final FrameLayout viewHighlightsContainer;

  @NonNull
  public final FrameLayout voiceMemoPanel;

  @NonNull
  public final TextView voiceMemoPreview;

  @NonNull
  public final TextView voiceMemoStatus;

  /**
   * The root is a card, not a layout, so it is exposed through getRootCard instead of
   * getRootLayout.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Private; only bind calls it, after all nineteen lookups have returned non-null views, so every
   * field is set exactly once and never null.
   */
  private FragmentBottomBarBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView btnCaptureHighlights, @NonNull LinearLayout btnMore,
      @NonNull LinearLayout btnNote, @NonNull ImageView btnPauseResume,
      @NonNull LinearLayout btnRecord, @NonNull ImageView btnStop,
      @NonNull ImageView btnViewHighlights, @NonNull TextView highlightsCount,
      @NonNull LinearLayout layoutRecordingActions, @NonNull LinearLayout layoutRecordingInfo,
      @NonNull EditText recordingNotes, @NonNull TextView tvMoreLabel,
      @NonNull TextView tvNoteLabel, @NonNull TextView tvRecordingDuration,
      @NonNull FrameLayout viewHighlightsContainer, @NonNull FrameLayout voiceMemoPanel,
      @NonNull TextView voiceMemoPreview, @NonNull TextView voiceMemoStatus) {
    this.rootView = rootView;
    this.btnCaptureHighlights = btnCaptureHighlights;
    this.btnMore = btnMore;
    this.btnNote = btnNote;
    this.btnPauseResume = btnPauseResume;
    this.btnRecord = btnRecord;
    this.btnStop = btnStop;
    this.btnViewHighlights = btnViewHighlights;
    this.highlightsCount = highlightsCount;
    this.layoutRecordingActions = layoutRecordingActions;
    this.layoutRecordingInfo = layoutRecordingInfo;
    this.recordingNotes = recordingNotes;
    this.tvMoreLabel = tvMoreLabel;
    this.tvNoteLabel = tvNoteLabel;
    this.tvRecordingDuration = tvRecordingDuration;
    this.viewHighlightsContainer = viewHighlightsContainer;
    this.voiceMemoPanel = voiceMemoPanel;
    this.voiceMemoPreview = voiceMemoPreview;
    this.voiceMemoStatus = voiceMemoStatus;
  }

  /**
   * Returns the same card as getRootCard, widened to View.
   */
  @NonNull
  public View getRoot() {
    return getRootCard();
  }

  @NonNull
  public MaterialCardView getRootCard() {
    return rootView;
  }

  @NonNull
  public static FragmentBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always uses attachToRoot false, so bind receives the card itself; a non-null parent
   * only lends layout params until addView attaches the card, which throws when attachToParent is
   * true and parent is null.
   */
  @NonNull
  public static FragmentBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores the id before looking it up and breaks out on null, so the error path always
   * names the view that failed and skips every later lookup; the casts require the found views to
   * have the types shown, or a ClassCastException is thrown instead of the logged error.
   */
  @NonNull
  public static FragmentBottomBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_capture_highlights;
      ImageView btnCaptureHighlights = (ImageView) TouchHelper.findChildViewById(id, rootView);
      if (btnCaptureHighlights == null) {
        break missingId;
      }

      id = R.id.btn_more;
      LinearLayout btnMore = (LinearLayout) TouchHelper.findChildViewById(id, rootView);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btn_note;
      LinearLayout btnNote = (LinearLayout) TouchHelper.findChildViewById(id, rootView);
      if (btnNote == null) {
        break missingId;
      }

      id = R.id.btn_pause_resume;
      ImageView btnPauseResume = (ImageView) TouchHelper.findChildViewById(id, rootView);
      if (btnPauseResume == null) {
        break missingId;
      }

      id = R.id.btn_record;
      LinearLayout btnRecord = (LinearLayout) TouchHelper.findChildViewById(id, rootView);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      ImageView btnStop = (ImageView) TouchHelper.findChildViewById(id, rootView);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.btn_view_highlights;
      ImageView btnViewHighlights = (ImageView) TouchHelper.findChildViewById(id, rootView);
      if (btnViewHighlights == null) {
        break missingId;
      }

      id = R.id.highlights_count;
      TextView highlightsCount = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (highlightsCount == null) {
        break missingId;
      }

      // The recording actions and info groups are found like any other view; their children are
      // found by their own ids against rootView, not through these groups.
      id = R.id.layout_recording_actions;
      LinearLayout layoutRecordingActions =
          (LinearLayout) TouchHelper.findChildViewById(id, rootView);
      if (layoutRecordingActions == null) {
        break missingId;
      }

      id = R.id.layout_recording_info;
      LinearLayout layoutRecordingInfo =
          (LinearLayout) TouchHelper.findChildViewById(id, rootView);
      if (layoutRecordingInfo == null) {
        break missingId;
      }

      // The view with this id must be an EditText or a subclass of it for this cast.
      id = R.id.recording_notes;
      EditText recordingNotes = (EditText) TouchHelper.findChildViewById(id, rootView);
      if (recordingNotes == null) {
        break missingId;
      }

      id = R.id.tv_more_label;
      TextView tvMoreLabel = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (tvMoreLabel == null) {
        break missingId;
      }

      id = R.id.tv_note_label;
      TextView tvNoteLabel = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (tvNoteLabel == null) {
        break missingId;
      }

      id = R.id.tv_recording_duration;
      TextView tvRecordingDuration = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (tvRecordingDuration == null) {
        break missingId;
      }

      // view_highlights_container and voice_memo_panel are both cast to FrameLayout, so the layout
      // must keep them of that type.
      id = R.id.view_highlights_container;
      FrameLayout viewHighlightsContainer =
          (FrameLayout) TouchHelper.findChildViewById(id, rootView);
      if (viewHighlightsContainer == null) {
        break missingId;
      }

      id = R.id.voice_memo_panel;
      FrameLayout voiceMemoPanel = (FrameLayout) TouchHelper.findChildViewById(id, rootView);
      if (voiceMemoPanel == null) {
        break missingId;
      }

      id = R.id.voice_memo_preview;
      TextView voiceMemoPreview = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (voiceMemoPreview == null) {
        break missingId;
      }

      id = R.id.voice_memo_status;
      TextView voiceMemoStatus = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (voiceMemoStatus == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded; the root must be a MaterialCardView for
      // this cast.
      return new FragmentBottomBarBinding((MaterialCardView) rootView, btnCaptureHighlights, btnMore,
          btnNote, btnPauseResume, btnRecord, btnStop, btnViewHighlights, highlightsCount,
          layoutRecordingActions, layoutRecordingInfo, recordingNotes, tvMoreLabel, tvNoteLabel,
          tvRecordingDuration, viewHighlightsContainer, voiceMemoPanel, voiceMemoPreview,
          voiceMemoStatus);
    }
    // Example: if only voice_memo_status is missing, all eighteen earlier lookups run, the last
    // one breaks, and id still holds R.id.voice_memo_status, whose full resource name goes into
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.logError("Missing required view with ID: ".concat(missingId));
    // This null also flows back out of both inflate overloads unchanged.
    return null;
  }
}
