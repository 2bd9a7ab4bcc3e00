/*
 * Binds the empty-state layout, whose only required child is an image inside a FrameLayout root.
 * inflate builds the tree and hands it to bind, which looks the image up by id; if the image is
 * absent, bind reports the id's resource name through TouchHelper.reportError.
 */
package ai.brironex.databinding;

import ai.brironex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.TouchHelper;

public final class LayoutEmptyStateBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivEmptyState;

  private LayoutEmptyStateBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivEmptyState) {
    this.rootView = rootView;
    this.ivEmptyState = ivEmptyState;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmptyStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEmptyStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, so a null parent with attachToParent set to true
    // fails at addView.
    View root = inflater.inflate(R.layout.layout_empty_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEmptyStateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_empty_state;
      // A null result counts as missing and leaves the labeled block with id still set to
      // iv_empty_state for the report below.
      ImageView ivEmptyState = (ImageView) TouchHelper.findChildViewById(id, rootView);
      if (ivEmptyState == null) {
        break missingId;
      }

      return new LayoutEmptyStateBinding((FrameLayout) rootView, ivEmptyState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.reportError("Missing required view with ID: "
                                        .concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
