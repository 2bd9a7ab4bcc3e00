/*
 * Gives typed access to the more action bottom sheet layout: a LinearLayout of action rows and a
 * close ImageView under a LinearLayout root. bind resolves both once and returns null after
 * logging when either is missing; the inflate overloads only inflate the layout and hand its root
 * to bind.
 */
package ai.brironex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ai.brironex.R;
import unnamed.TouchHelper;

public final class BottomSheetMoreActionBinding {
  @NonNull
  public final LinearLayout actionRows;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  private final LinearLayout rootView;

  private BottomSheetMoreActionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionRows, @NonNull ImageView btnClose) {
    this.rootView = rootView;
    this.actionRows = actionRows;
    this.btnClose = btnClose;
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
  public static BottomSheetMoreActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent fails at addView; with false the returned root stays
   * detached.
   */
  @NonNull
  public static BottomSheetMoreActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_more_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * action_rows is cast to LinearLayout, so the layout must declare it as one; the root itself
   * must also be a LinearLayout for the final cast.
   */
  @NonNull
  public static BottomSheetMoreActionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action_rows;
      LinearLayout actionRows = (LinearLayout) TouchHelper.findChildViewById(id, rootView);
      if (actionRows == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView btnClose = (ImageView) TouchHelper.findChildViewById(id, rootView);
      if (btnClose == null) {
        break missingId;
      }

      return new BottomSheetMoreActionBinding((LinearLayout) rootView, actionRows, btnClose);
    }
    // id still holds whichever of the two ids broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.logError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
