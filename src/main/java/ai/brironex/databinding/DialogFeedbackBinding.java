/*
 * Gives typed access to the feedback dialog layout: a TextInputEditText for the description, the
 * TextInputLayout around it and an error TextView, under a LinearLayout root. bind resolves the
 * three views once; if any is missing it logs that id and returns null, and both inflate overloads
 * pass the inflated root straight to bind.
 */
package ai.brironex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ai.brironex.R;
import unnamed.TouchHelper;

public final class DialogFeedbackBinding {
  @NonNull
  public final TextInputEditText etDescription;

  @NonNull
  public final TextInputLayout layoutDescription;

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvError;

  private DialogFeedbackBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etDescription, @NonNull TextInputLayout layoutDescription,
      @NonNull TextView tvError) {
    this.rootView = rootView;
    this.etDescription = etDescription;
    this.layoutDescription = layoutDescription;
    this.tvError = tvError;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static DialogFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached and added to parent only when attachToParent is true; a null
   * parent then fails at addView.
   */
  @NonNull
  public static DialogFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The edit text is looked up before its TextInputLayout, so when both are absent only
   * et_description is reported; a found view of another type throws a ClassCastException at its
   * cast.
   */
  @NonNull
  public static DialogFeedbackBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.et_description;
      TextInputEditText etDescription =
          (TextInputEditText) TouchHelper.findChildViewById(id, rootView);
      if (etDescription == null) {
        break missingId;
      }

      id = R.id.layout_description;
      TextInputLayout layoutDescription =
          (TextInputLayout) TouchHelper.findChildViewById(id, rootView);
      if (layoutDescription == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (tvError == null) {
        break missingId;
      }

      // All three views were found; the root must be a LinearLayout for this cast.
      return new DialogFeedbackBinding((LinearLayout) rootView, etDescription, layoutDescription,
          tvError);
    }
    // id holds the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.logError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
