/*
 * Gives typed access to the web view screen layout: a loading overlay with its progress bar, a
 * MaterialToolbar and a FrameLayout web container, all under a LinearLayout root. inflate always
 * ends in bind, which resolves the four views once and either returns a binding holding all of
 * them or logs the first missing id and returns null.
 */
package ai.brironex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.MaterialToolbar;

import ai.brironex.R;
import androidx.viewbinding.ViewBindings;
import unnamed.TouchHelper;

public final class ActivityWebviewBinding {
  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FrameLayout webContainer;

  private ActivityWebviewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout loadingOverlay, @NonNull ProgressBar progressLoading,
      @NonNull MaterialToolbar toolbar, @NonNull FrameLayout webContainer) {
    this.rootView = rootView;
    this.loadingOverlay = loadingOverlay;
    this.progressLoading = progressLoading;
    this.toolbar = toolbar;
    this.webContainer = webContainer;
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
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly; the root is added with addView only when attachToParent is
   * true, which needs a non-null parent.
   */
  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order shown and stop at the first null, leaving that view's id in id for
   * the error message; the root must be a LinearLayout for the final cast.
   */
  @NonNull
  public static ActivityWebviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loading_overlay;
      FrameLayout loadingOverlay = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      ProgressBar progressLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      // The view with this id must be a MaterialToolbar, not just any view, or the cast throws a
      // ClassCastException.
      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.web_container;
      FrameLayout webContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      return new ActivityWebviewBinding((LinearLayout) rootView, loadingOverlay, progressLoading,
          toolbar, webContainer);
    }
    // Only reached by a break, so id names the first of the four views that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    TouchHelper.logError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
