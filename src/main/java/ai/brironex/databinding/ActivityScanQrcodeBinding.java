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

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.Errors;
import unnamed.TouchHelper;

/**
 * Binds the activity_scan_qrcode layout. inflate creates the tree under a ConstraintLayout root,
 * optionally attaches it to the parent, and hands it to bind. bind checks 14 child IDs, including
 * the camera PreviewView and two untyped overlay views, in a fixed order. It fails with the
 * resource name of the first missing view, and otherwise builds the binding with the root stored
 * as rootView.
 */
public final class ActivityScanQrcodeBinding {

	public final ImageView btnBack;
	public final TextView btnSelectQrImage;
	public final ImageView imgGuide;
	public final LinearLayout layoutGuide;
	public final ConstraintLayout layoutHeader;
	public final FrameLayout layoutPreview;
	public final LinearLayout layoutScanFrame;
	public final PreviewView previewView;
	public final ProgressBar progressLoading;
	private final ConstraintLayout rootView;
	public final TextView tvGuideSubtitle;
	public final TextView tvGuideTitle;
	public final TextView tvTitle;
	public final View viewOverlay;
	public final View viewScanFrame;

	/**
	 * Parameter names do not follow their order: imageView2 is btnBack and imageView is imgGuide.
	 * The assignments, not the names, decide which field each view lands in, and bind passes its
	 * arguments in the same order.
	 */
	private ActivityScanQrcodeBinding(ConstraintLayout constraintLayout, ImageView imageView2, TextView textView2, ImageView imageView, LinearLayout linearLayout, ConstraintLayout constraintLayout2, FrameLayout frameLayout, LinearLayout linearLayout2, PreviewView previewView, ProgressBar progressBar, TextView textView3, TextView textView4, TextView textView5, View view, View view2) {
		this.rootView = constraintLayout;
		this.btnBack = imageView2;
		this.btnSelectQrImage = textView2;
		this.imgGuide = imageView;
		this.layoutGuide = linearLayout;
		this.layoutHeader = constraintLayout2;
		this.layoutPreview = frameLayout;
		this.layoutScanFrame = linearLayout2;
		this.previewView = previewView;
		this.progressLoading = progressBar;
		this.tvGuideSubtitle = textView3;
		this.tvGuideTitle = textView4;
		this.tvTitle = textView5;
		this.viewOverlay = view;
		this.viewScanFrame = view2;
	}

	/**
	 * Each lookup is nested in the one before, and i is updated first. If, for example,
	 * tv_guide_title is missing, i equals R.id.tv_guide_title when control reaches the failure,
	 * and none of the later IDs are looked up.
	 */
	public static ActivityScanQrcodeBinding bind(View view) {
		int i = R.id.btn_back;
		ImageView imageView2 = (ImageView) TouchHelper.findChildViewById(R.id.btn_back, view);
		if (imageView2 != null) {
			i = R.id.btn_select_qr_image;
			TextView textView2 = (TextView) TouchHelper.findChildViewById(R.id.btn_select_qr_image, view);
			if (textView2 != null) {
				i = R.id.img_guide;
				ImageView imageView = (ImageView) TouchHelper.findChildViewById(R.id.img_guide, view);
				if (imageView != null) {
					i = R.id.layout_guide;
					LinearLayout linearLayout = (LinearLayout) TouchHelper.findChildViewById(R.id.layout_guide, view);
					if (linearLayout != null) {
						i = R.id.layout_header;
						ConstraintLayout constraintLayout = (ConstraintLayout) TouchHelper.findChildViewById(R.id.layout_header, view);
						if (constraintLayout != null) {
							i = R.id.layout_preview;
							FrameLayout frameLayout = (FrameLayout) TouchHelper.findChildViewById(R.id.layout_preview, view);
							if (frameLayout != null) {
								i = R.id.layout_scan_frame;
								LinearLayout linearLayout2 = (LinearLayout) TouchHelper.findChildViewById(R.id.layout_scan_frame, view);
								if (linearLayout2 != null) {
									i = R.id.preview_view;
									// Only found and typed here; nothing in this binding starts or
									// connects a camera preview.
									PreviewView previewView = (PreviewView) TouchHelper.findChildViewById(R.id.preview_view, view);
									if (previewView != null) {
										i = R.id.progress_loading;
										ProgressBar progressBar = (ProgressBar) TouchHelper.findChildViewById(R.id.progress_loading, view);
										if (progressBar != null) {
											i = R.id.tv_guide_subtitle;
											TextView textView3 = (TextView) TouchHelper.findChildViewById(R.id.tv_guide_subtitle, view);
											if (textView3 != null) {
												i = R.id.tv_guide_title;
												TextView textView4 = (TextView) TouchHelper.findChildViewById(R.id.tv_guide_title, view);
												if (textView4 != null) {
													i = R.id.tv_title;
													TextView textView5 = (TextView) TouchHelper.findChildViewById(R.id.tv_title, view);
													if (textView5 != null) {
														i = R.id.view_overlay;
														// view_overlay and view_scan_frame are taken as
														// plain Views without a cast, so any view type with
														// those IDs satisfies the check.
														View findChildViewById = TouchHelper.findChildViewById(R.id.view_overlay, view);
														if (findChildViewById != null) {
															i = R.id.view_scan_frame;
															View findChildViewById2 = TouchHelper.findChildViewById(R.id.view_scan_frame, view);
															if (findChildViewById2 != null) {
																// The root is cast here rather than looked up; a
																// root that is not a ConstraintLayout throws
																// ClassCastException instead of producing the
																// missing-view message.
																return new ActivityScanQrcodeBinding((ConstraintLayout) view, imageView2, textView2, imageView, linearLayout, constraintLayout, frameLayout, linearLayout2, previewView, progressBar, textView3, textView4, textView5, findChildViewById, findChildViewById2);
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Reached only after a null lookup; getResourceName(i) turns the tracked ID into the name
		// shown in the message.
		Errors.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
		return null;
	}

	public static ActivityScanQrcodeBinding inflate(LayoutInflater layoutInflater) {
		return inflate(layoutInflater, null, false);
	}

	public static ActivityScanQrcodeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
		// attachToRoot is false so bind receives the layout's own root; when z is true, viewGroup
		// must be non-null for addView.
		View inflate = layoutInflater.inflate(R.layout.activity_scan_qrcode, viewGroup, false);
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

	public ConstraintLayout getRoot_2() {
		return this.rootView;
	}
}
