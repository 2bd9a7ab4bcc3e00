/*
 * Binds the recording-setup sheet, a ConstraintLayout holding close and start ImageButtons, a
 * language TextView and a ring view. inflate creates the tree and passes it to bind, which finds
 * the four children in turn and stops at the first one that is absent. Only a full set yields a
 * binding; otherwise the missing id is reported through TouchHelper.reportError.
 */
package ai.brironex.databinding;

import ai.brironex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.TouchHelper;

public final class SheetRecordingSetupBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton recordingSetupClose;

  @NonNull
  public final TextView recordingSetupLanguage;

  /**
   * This field is held as a plain View, so bind only checks that it exists and applies no cast;
   * any widget type in the layout will do.
   */
  @NonNull
  public final View recordingSetupRing;

  @NonNull
  public final ImageButton recordingSetupStart;

  private SheetRecordingSetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton recordingSetupClose, @NonNull TextView recordingSetupLanguage,
      @NonNull View recordingSetupRing, @NonNull ImageButton recordingSetupStart) {
    this.rootView = rootView;
    this.recordingSetupClose = recordingSetupClose;
    this.recordingSetupLanguage = recordingSetupLanguage;
    this.recordingSetupRing = recordingSetupRing;
    this.recordingSetupStart = recordingSetupStart;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetRecordingSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetRecordingSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, inflation never attaches, so parent must be non-null when
    // attachToParent is true because addView is called on it.
    View root = inflater.inflate(R.layout.sheet_recording_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetRecordingSetupBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is the single exit for every failed lookup: break skips the constructor
    // call and lands on the report, with id holding the lookup that failed.
    missingId: {
      id = R.id.recording_setup_close;
      ImageButton recordingSetupClose = (ImageButton) TouchHelper.findChildViewById(id, rootView);
      if (recordingSetupClose == null) {
        break missingId;
      }

      id = R.id.recording_setup_language;
      TextView recordingSetupLanguage = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (recordingSetupLanguage == null) {
        break missingId;
      }

      id = R.id.recording_setup_ring;
      View recordingSetupRing = TouchHelper.findChildViewById(id, rootView);
      if (recordingSetupRing == null) {
        break missingId;
      }

      id = R.id.recording_setup_start;
      ImageButton recordingSetupStart = (ImageButton) TouchHelper.findChildViewById(id, rootView);
      if (recordingSetupStart == null) {
        break missingId;
      }

      // The root cast needs a ConstraintLayout root, and the child casts above likewise throw if a
      // view with that id has a different type.
      return new SheetRecordingSetupBinding((ConstraintLayout) rootView, recordingSetupClose,
          recordingSetupLanguage, recordingSetupRing, recordingSetupStart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.reportError("Missing required view with ID: "
                                        .concat(missingId));
    return null;
  }
}
