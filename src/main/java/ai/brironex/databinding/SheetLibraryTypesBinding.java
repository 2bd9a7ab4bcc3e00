/*
 * Binds the library-types sheet: a ChipGroup of choices, an apply MaterialButton and a reset
 * TextView, all under a LinearLayout root. inflate creates the view tree from the layout and
 * passes it to bind, which finds the three children in a fixed order. bind builds the binding only
 * when all three are present; otherwise the first missing view's resource name goes to
 * TouchHelper.reportError and no binding is built.
 */
package ai.brironex.databinding;

import ai.brironex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;

import unnamed.TouchHelper;

public final class SheetLibraryTypesBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChipGroup libraryTypeChoices;

  @NonNull
  public final MaterialButton libraryTypesApply;

  @NonNull
  public final TextView libraryTypesReset;

  private SheetLibraryTypesBinding(@NonNull LinearLayout rootView,
      @NonNull ChipGroup libraryTypeChoices, @NonNull MaterialButton libraryTypesApply,
      @NonNull TextView libraryTypesReset) {
    this.rootView = rootView;
    this.libraryTypeChoices = libraryTypeChoices;
    this.libraryTypesApply = libraryTypesApply;
    this.libraryTypesReset = libraryTypesReset;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetLibraryTypesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetLibraryTypesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but the inflater never attaches, so layout params still come from the
    // parent; addView below attaches the root only when asked.
    View root = inflater.inflate(R.layout.sheet_library_types, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetLibraryTypesBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order choices, apply, reset, and id is set before each one. If both
    // apply and reset were absent, the report would name only library_types_apply.
    missingId: {
      id = R.id.library_type_choices;
      ChipGroup libraryTypeChoices = (ChipGroup) TouchHelper.findChildViewById(id, rootView);
      if (libraryTypeChoices == null) {
        break missingId;
      }

      id = R.id.library_types_apply;
      MaterialButton libraryTypesApply = (MaterialButton) TouchHelper.findChildViewById(id, rootView);
      if (libraryTypesApply == null) {
        break missingId;
      }

      id = R.id.library_types_reset;
      TextView libraryTypesReset = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (libraryTypesReset == null) {
        break missingId;
      }

      return new SheetLibraryTypesBinding((LinearLayout) rootView, libraryTypeChoices,
          libraryTypesApply, libraryTypesReset);
    }
    // getResourceName turns the numeric id into its package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.reportError("Missing required view with ID: "
                                        .concat(missingId));
    return null;
  }
}
