/*
 * Gives typed access to the confirm dialog layout: cancel and confirm MaterialButtons, a spacer
 * view, and title and description TextViews under a LinearLayout root. inflate always hands the
 * inflated root to bind, which looks up the five views in turn and either returns a binding
 * holding them or logs the first missing id and returns null.
 */
package ai.brironex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import ai.brironex.R;
import unnamed.TouchHelper;

public final class DialogConfirmBinding {
  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnConfirm;

  /**
   * Kept as a plain View, so the layout may use any view type for it.
   */
  @NonNull
  public final View spacer;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  private final LinearLayout rootView;

  private DialogConfirmBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnCancel,
      @NonNull MaterialButton btnConfirm, @NonNull View spacer, @NonNull TextView tvDesc,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.spacer = spacer;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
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
  public static DialogConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates detached and attaches with addView only when asked, which needs a non-null
   * parent.
   */
  @NonNull
  public static DialogConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnCancel;
      MaterialButton btnCancel = (MaterialButton) TouchHelper.findChildViewById(id, rootView);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      MaterialButton btnConfirm = (MaterialButton) TouchHelper.findChildViewById(id, rootView);
      if (btnConfirm == null) {
        break missingId;
      }

      // No cast here, so this lookup fails only when the id is absent, never because of the view's
      // type.
      id = R.id.spacer;
      View spacer = TouchHelper.findChildViewById(id, rootView);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (tvDesc == null) {
        break missingId;
      }

      // This id is referenced as R.id.tv_title while its neighbours use camelCase ids; the layout
      // must declare it under exactly that name.
      id = R.id.tv_title;
      TextView tvTitle = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogConfirmBinding((LinearLayout) rootView, btnCancel, btnConfirm, spacer,
          tvDesc, tvTitle);
    }
    // Reached only via break; id names the first missing view, for example R.id.tvDesc when both
    // buttons and the spacer were found.
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.logError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
