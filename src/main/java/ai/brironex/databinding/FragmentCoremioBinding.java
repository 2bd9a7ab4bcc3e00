/*
 * Gives typed access to the coremio fragment layout: an action Button, back and more ImageButtons,
 * a body and a page container, a failure TextView, a spinner, a status group and a title, all
 * under a FrameLayout root. Both inflate overloads pass the inflated root to bind, which finds
 * each child once and returns null after logging if any is missing. The root is stored twice, as
 * the private rootView and as the public coremioRoot, so both always point to the same
 * FrameLayout.
 */
package ai.brironex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ai.brironex.R;
import unnamed.TouchHelper;

public final class FragmentCoremioBinding {
  @NonNull
  public final Button coremioAction;

  @NonNull
  public final ImageButton coremioBack;

  @NonNull
  public final FrameLayout coremioBody;

  @NonNull
  public final TextView coremioFailure;

  @NonNull
  public final ImageButton coremioMore;

  @NonNull
  public final LinearLayout coremioPage;

  /**
   * Same object as rootView and getRootLayout(); bind takes it from the root itself, not from a
   * lookup.
   */
  @NonNull
  public final FrameLayout coremioRoot;

  @NonNull
  public final ProgressBar coremioSpinner;

  @NonNull
  public final LinearLayout coremioStatus;

  @NonNull
  public final TextView coremioTitle;

  @NonNull
  private final FrameLayout rootView;

  /**
   * Private; bind passes the root as both rootView and coremioRoot.
   */
  private FragmentCoremioBinding(@NonNull FrameLayout rootView, @NonNull Button coremioAction,
      @NonNull ImageButton coremioBack, @NonNull FrameLayout coremioBody,
      @NonNull TextView coremioFailure, @NonNull ImageButton coremioMore,
      @NonNull LinearLayout coremioPage, @NonNull FrameLayout coremioRoot,
      @NonNull ProgressBar coremioSpinner, @NonNull LinearLayout coremioStatus,
      @NonNull TextView coremioTitle) {
    this.rootView = rootView;
    this.coremioAction = coremioAction;
    this.coremioBack = coremioBack;
    this.coremioBody = coremioBody;
    this.coremioFailure = coremioFailure;
    this.coremioMore = coremioMore;
    this.coremioPage = coremioPage;
    this.coremioRoot = coremioRoot;
    this.coremioSpinner = coremioSpinner;
    this.coremioStatus = coremioStatus;
    this.coremioTitle = coremioTitle;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static FragmentCoremioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent for addView; otherwise the root is returned
   * detached.
   */
  @NonNull
  public static FragmentCoremioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_coremio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order shown, each setting id first and breaking out on the first null, so
   * only one missing view is ever reported; the root must be a FrameLayout and each found child
   * must match its cast.
   */
  @NonNull
  public static FragmentCoremioBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.coremio_action;
      Button coremioAction = (Button) TouchHelper.findChildViewById(id, rootView);
      if (coremioAction == null) {
        break missingId;
      }

      id = R.id.coremio_back;
      ImageButton coremioBack = (ImageButton) TouchHelper.findChildViewById(id, rootView);
      if (coremioBack == null) {
        break missingId;
      }

      id = R.id.coremio_body;
      FrameLayout coremioBody = (FrameLayout) TouchHelper.findChildViewById(id, rootView);
      if (coremioBody == null) {
        break missingId;
      }

      id = R.id.coremio_failure;
      TextView coremioFailure = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (coremioFailure == null) {
        break missingId;
      }

      id = R.id.coremio_more;
      ImageButton coremioMore = (ImageButton) TouchHelper.findChildViewById(id, rootView);
      if (coremioMore == null) {
        break missingId;
      }

      id = R.id.coremio_page;
      LinearLayout coremioPage = (LinearLayout) TouchHelper.findChildViewById(id, rootView);
      if (coremioPage == null) {
        break missingId;
      }

      // The root view itself is the coremio_root layout.
      FrameLayout coremioRoot = (FrameLayout) rootView;

      // No lookup runs for coremio_root, so id still held R.id.coremio_page until this line;
      // nothing between them can break, so the error message is never affected.
      id = R.id.coremio_spinner;
      ProgressBar coremioSpinner = (ProgressBar) TouchHelper.findChildViewById(id, rootView);
      if (coremioSpinner == null) {
        break missingId;
      }

      id = R.id.coremio_status;
      LinearLayout coremioStatus = (LinearLayout) TouchHelper.findChildViewById(id, rootView);
      if (coremioStatus == null) {
        break missingId;
      }

      id = R.id.coremio_title;
      TextView coremioTitle = (TextView) TouchHelper.findChildViewById(id, rootView);
      if (coremioTitle == null) {
        break missingId;
      }

      // The root is cast to FrameLayout twice, once here for rootView and once earlier for
      // coremioRoot; both casts see the same object.
      return new FragmentCoremioBinding((FrameLayout) rootView, coremioAction, coremioBack,
          coremioBody, coremioFailure, coremioMore, coremioPage, coremioRoot, coremioSpinner,
          coremioStatus, coremioTitle);
    }
    // Example: if coremio_spinner is missing, the first six lookups succeed, id holds
    // R.id.coremio_spinner and its resource name is logged.
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.logError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
