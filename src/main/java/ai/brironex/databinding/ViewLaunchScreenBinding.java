/*
 * Binds the launch-screen layout and exposes only a Guideline from its ConstraintLayout root. bind
 * looks the guideline up by id and builds the binding, or reports the missing id through
 * TouchHelper.reportError.
 */
package ai.brironex.databinding;

import ai.brironex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import unnamed.TouchHelper;

public final class ViewLaunchScreenBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Guideline draws nothing; it only marks a position that other views in the ConstraintLayout
   * can be constrained to.
   */
  @NonNull
  public final Guideline launchGroupBottomLimit;

  private ViewLaunchScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline launchGroupBottomLimit) {
    this.rootView = rootView;
    this.launchGroupBottomLimit = launchGroupBottomLimit;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLaunchScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLaunchScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. When attachToParent is true the root is added to parent by
    // hand, so parent must then be non-null.
    View root = inflater.inflate(R.layout.view_launch_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLaunchScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.launchGroupBottomLimit;
      // The cast throws if the view found with this id is not a Guideline, while a null result
      // breaks to the report below.
      Guideline launchGroupBottomLimit = (Guideline) TouchHelper.findChildViewById(id, rootView);
      if (launchGroupBottomLimit == null) {
        break missingId;
      }

      return new ViewLaunchScreenBinding((ConstraintLayout) rootView, launchGroupBottomLimit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.reportError("Missing required view with ID: "
                                        .concat(missingId));
    return null;
  }
}
