/*
 * Wraps the views of the custom toast layout: inflate builds the view tree, and bind finds the
 * icon, the cancel button and the message text under its root and keeps them in final fields next
 * to the root. Callers use getRoot for the whole toast and the public fields for its parts.
 */
package ai.brironex.databinding;

import ai.brironex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.TouchHelper;

public final class LayoutCustomToastBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final Button toastCancel;

  @NonNull
  public final TextView tvMessage;

  private LayoutCustomToastBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIcon,
      @NonNull Button toastCancel, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.toastCancel = toastCancel;
    this.tvMessage = tvMessage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so layout params can be computed for it. Attaching is
    // done by hand below, so the parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_custom_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCustomToastBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this block leaves id naming
    // the first view that was not found, and the report below names only that one.
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = (ImageView) TouchHelper.findChildViewById(id, rootView);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.toast_cancel;
      Button toastCancel = (Button) TouchHelper.findChildViewById(id, rootView);
      if (toastCancel == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (tvMessage == null) {
        break missingId;
      }

      // This is reached only when all three views were found, and the root must be a LinearLayout
      // or the cast throws.
      return new LayoutCustomToastBinding((LinearLayout) rootView, ivIcon, toastCancel, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.reportError("Missing required view with ID: "
                                        .concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
