/*
 * Gives typed access to the bind success bottom sheet layout: a TextView used as the start
 * capturing button and a success ImageView under a LinearLayout root. inflate delegates to bind,
 * which returns a binding only when both views are found and otherwise logs the missing id and
 * returns null.
 */
package ai.brironex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ai.brironex.R;
import unnamed.TouchHelper;

public final class BottomSheetBindSuccessBinding {
  @NonNull
  public final TextView btnStartCapturing;

  @NonNull
  public final ImageView imgSuccess;

  @NonNull
  private final LinearLayout rootView;

  /**
   * Private; bind is the only caller and passes only non-null views.
   */
  private BottomSheetBindSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnStartCapturing, @NonNull ImageView imgSuccess) {
    this.rootView = rootView;
    this.btnStartCapturing = btnStartCapturing;
    this.imgSuccess = imgSuccess;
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
  public static BottomSheetBindSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, only shapes layout params during inflation; attaching happens through
   * addView and needs a non-null parent.
   */
  @NonNull
  public static BottomSheetBindSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_bind_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks btnStartCapturing before imgSuccess; if both are missing only btnStartCapturing is
   * reported, since the first null breaks out of the block.
   */
  @NonNull
  public static BottomSheetBindSuccessBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnStartCapturing;
      TextView btnStartCapturing = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (btnStartCapturing == null) {
        break missingId;
      }

      id = R.id.imgSuccess;
      ImageView imgSuccess = (ImageView) TouchHelper.findChildViewById(id, rootView);
      if (imgSuccess == null) {
        break missingId;
      }

      return new BottomSheetBindSuccessBinding((LinearLayout) rootView, btnStartCapturing,
          imgSuccess);
    }
    // id still holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.logError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
