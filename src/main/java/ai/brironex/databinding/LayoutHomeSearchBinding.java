/*
 * Holds typed references to the search row's toggle, desktop button and query field; both inflate
 * overloads lead to bind, which looks up each required child and reports the first missing one by
 * resource name.
 */
package ai.brironex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatToggleButton;

import ai.brironex.R;

import unnamed.TouchHelper;

public final class LayoutHomeSearchBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatToggleButton libraryAI;

  @NonNull
  public final ImageButton libraryDesktop;

  @NonNull
  public final EditText libraryQuery;

  private LayoutHomeSearchBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatToggleButton libraryAI, @NonNull ImageButton libraryDesktop,
      @NonNull EditText libraryQuery) {
    this.rootView = rootView;
    this.libraryAI = libraryAI;
    this.libraryDesktop = libraryDesktop;
    this.libraryQuery = libraryQuery;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the new root is never attached.
   */
  public static LayoutHomeSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LayoutHomeSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the parent only supplies layout parameters, and attaching
    // happens through addView below when requested.
    View root = inflater.inflate(R.layout.layout_home_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutHomeSearchBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before the null check, so a break leaves id on the first
    // missing view, which the error path below turns into a resource name.
    missingId: {
      id = R.id.libraryAI;
      AppCompatToggleButton libraryAI =
          (AppCompatToggleButton) TouchHelper.findChildViewById(id, rootView);
      if (libraryAI == null) {
        break missingId;
      }

      id = R.id.libraryDesktop;
      ImageButton libraryDesktop = (ImageButton) TouchHelper.findChildViewById(id, rootView);
      if (libraryDesktop == null) {
        break missingId;
      }

      id = R.id.libraryQuery;
      EditText libraryQuery = (EditText) TouchHelper.findChildViewById(id, rootView);
      if (libraryQuery == null) {
        break missingId;
      }

      // Reached only when all three views were found; the root is cast to LinearLayout.
      return new LayoutHomeSearchBinding((LinearLayout) rootView, libraryAI, libraryDesktop,
          libraryQuery);
    }
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    // Reached only if throwNullPointer returns instead of throwing.
    return null;
  }
}
