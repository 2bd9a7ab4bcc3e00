package ai.brironex.databinding;

import ai.brironex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import unnamed.Errors;
import unnamed.TouchHelper;

/**
 * Binds the activity_image_viewer layout, whose root must be a FrameLayout. inflate creates the
 * tree and optionally attaches it to the parent, then bind checks btn_back, photo_view,
 * progress_bar, toolbar and tv_title in that order. If one is missing, bind fails with that view's resource name.
 */
public final class ActivityImageViewerBinding {

	public final ImageView btnBack;
	public final PhotoView photoView;
	public final ProgressBar progressBar;
	public final FrameLayout rootLayout;
	private final FrameLayout rootView;
	public final LinearLayout toolbar;
	public final TextView tvTitle;

	private ActivityImageViewerBinding(FrameLayout frameLayout, ImageView imageView, PhotoView photoView, ProgressBar progressBar, FrameLayout frameLayout2, LinearLayout linearLayout, TextView textView2) {
		this.rootView = frameLayout;
		this.btnBack = imageView;
		this.photoView = photoView;
		this.progressBar = progressBar;
		this.rootLayout = frameLayout2;
		this.toolbar = linearLayout;
		this.tvTitle = textView2;
	}

	/**
	 * i always holds the ID of the lookup in progress, so the failure message names the first
	 * absent view.
	 */
	public static ActivityImageViewerBinding bind(View view) {
		int i = R.id.btn_back;
		ImageView imageView = (ImageView) TouchHelper.findChildViewById(R.id.btn_back, view);
		if (imageView != null) {
			i = R.id.photo_view;
			PhotoView photoView = (PhotoView) TouchHelper.findChildViewById(R.id.photo_view, view);
			if (photoView != null) {
				// The root itself serves as rootLayout, so rootLayout and rootView are the same
				// FrameLayout. It is cast rather than looked up, and i is not changed here.
				FrameLayout frameLayout = (FrameLayout) view;
				i = R.id.progress_bar;
				ProgressBar progressBar = (ProgressBar) TouchHelper.findChildViewById(R.id.progress_bar, view);
				i = progressBar == null ? i : R.id.toolbar;
				LinearLayout linearLayout = (LinearLayout) TouchHelper.findChildViewById(R.id.toolbar, view);
				if (progressBar != null && linearLayout != null) {
					i = R.id.tv_title;
					TextView textView2 = (TextView) TouchHelper.findChildViewById(R.id.tv_title, view);
					if (textView2 != null) {
						return new ActivityImageViewerBinding((FrameLayout) view, imageView, photoView, progressBar, frameLayout, linearLayout, textView2);
					}
				}
			}
		}

		Errors.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
		return null;
	}

	public static ActivityImageViewerBinding inflate(LayoutInflater layoutInflater) {
		return inflate(layoutInflater, null, false);
	}

	public static ActivityImageViewerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
		// Inflates detached and attaches only when z is true; with the one-argument overload the
		// parent is null and z is false.
		View inflate = layoutInflater.inflate(R.layout.activity_image_viewer, viewGroup, false);

		if (z) {
			viewGroup.addView(inflate);
		}
		return bind(inflate);
	}

	/**
	 * Same object as getRoot_2, widened to View.
	 */
	public View getRoot() {
		return getRoot_2();
	}

	public FrameLayout getRoot_2() {
		return this.rootView;
	}
}
