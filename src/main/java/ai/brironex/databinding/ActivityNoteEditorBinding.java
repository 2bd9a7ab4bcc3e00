package ai.brironex.databinding;

import ai.brironex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import unnamed.Errors;
import unnamed.TouchHelper;

/**
 * Binds the activity_note_editor layout, whose root FrameLayout also serves as the web container.
 * inflate creates the tree, optionally attaches it to the parent, and passes it to bind. bind
 * requires only loading_overlay and progress_loading, and fails with the name of whichever of them
 * is missing first.
 */
public final class ActivityNoteEditorBinding {

	private final FrameLayout rootView;
	public final FrameLayout loadingOverlay;
	public final ProgressBar progressLoading;
	public final FrameLayout webContainer;

	/**
	 * rootView and webContainer receive the same object from bind.
	 */
	private ActivityNoteEditorBinding(FrameLayout frameLayout, FrameLayout frameLayout2, ProgressBar progressBar, FrameLayout frameLayout3) {
		this.rootView = frameLayout;
		this.loadingOverlay = frameLayout2;
		this.progressLoading = progressBar;
		this.webContainer = frameLayout3;
	}

	/**
	 * Only two lookups; i tracks which one is running so a failure names the right ID.
	 */
	public static ActivityNoteEditorBinding bind(View view) {
		int i = R.id.loading_overlay;
		FrameLayout frameLayout = (FrameLayout) TouchHelper.findChildViewById(R.id.loading_overlay, view);
		if (frameLayout != null) {
			i = R.id.progress_loading;
			ProgressBar progressBar = (ProgressBar) TouchHelper.findChildViewById(R.id.progress_loading, view);

			if (progressBar != null) {
				// The root is passed as both rootView and webContainer, so webContainer is never
				// looked up by ID. A root that is not a FrameLayout fails on this cast.
				return new ActivityNoteEditorBinding((FrameLayout) view, frameLayout, progressBar, (FrameLayout) view);
			}
		}

		Errors.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
		return null;
	}

	public static ActivityNoteEditorBinding inflate(LayoutInflater layoutInflater) {
		return inflate(layoutInflater, null, false);
	}

	public static ActivityNoteEditorBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
		// Inflates detached and attaches only when z is true; the one-argument overload never
		// attaches.
		View inflate = layoutInflater.inflate(R.layout.activity_note_editor, viewGroup, false);

		if (z) {
			viewGroup.addView(inflate);
		}
		return bind(inflate);
	}

	/**
	 * Same object as getRoot_2.
	 */
	public FrameLayout getRoot() {
		return getRoot_2();
	}

	public FrameLayout getRoot_2() {
		return this.rootView;
	}
}
