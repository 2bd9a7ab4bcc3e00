/*
 * Holds typed references to the views of the activity_bind_value layout. inflate builds the view
 * tree without attaching it, adds it to the parent when asked, and then hands it to bind. bind
 * looks up each required child by ID and fails with the resource name of the first one that is
 * missing. The view passed to bind must itself be a ConstraintLayout, because it is cast and
 * stored as rootView.
 */
package ai.brironex.databinding;

import ai.brironex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.Errors;
import unnamed.TouchHelper;

public final class ActivityBindValueBinding {

	public final ImageView btnBack;
	public final TextView btnBindNow;
	public final LinearLayout btnSkip;
	public final ImageView imgBindGuide;
	public final LinearLayout layoutButtons;
	public final LinearLayout layoutContent;
	public final ConstraintLayout layoutHeader;
	private final ConstraintLayout rootView;
	public final TextView tvTitle;

	/**
	 * Private, so instances come only from bind, which calls this only after every lookup has
	 * returned a non-null view.
	 */
	private ActivityBindValueBinding(ConstraintLayout constraintLayout, ImageView imageView, TextView textView2, LinearLayout linearLayout, ImageView imageView2, LinearLayout linearLayout2, LinearLayout linearLayout3, ConstraintLayout constraintLayout2, TextView textView3) {
		this.rootView = constraintLayout;
		this.btnBack = imageView;
		this.btnBindNow = textView2;
		this.btnSkip = linearLayout;
		this.imgBindGuide = imageView2;
		this.layoutButtons = linearLayout2;
		this.layoutContent = linearLayout3;
		this.layoutHeader = constraintLayout2;
		this.tvTitle = textView3;
	}

	/**
	 * Looks up children in a fixed order, each check nested inside the previous one. i is set
	 * before each lookup, so when a lookup returns null, i names the ID that was missing. For
	 * example, if btn_back and btn_bind_now exist but btn_skip does not, control falls through
	 * with i equal to R.id.btn_skip.
	 */
	public static ActivityBindValueBinding bind(View view) {
		int i = R.id.btn_back;
		ImageView imageView = (ImageView) TouchHelper.findChildViewById(R.id.btn_back, view);
		if (imageView != null) {
			i = R.id.btn_bind_now;
			TextView textView2 = (TextView) TouchHelper.findChildViewById(R.id.btn_bind_now, view);
			if (textView2 != null) {
				i = R.id.btn_skip;
				LinearLayout linearLayout = (LinearLayout) TouchHelper.findChildViewById(R.id.btn_skip, view);
				if (linearLayout != null) {
					i = R.id.img_bind_guide;
					ImageView imageView2 = (ImageView) TouchHelper.findChildViewById(R.id.img_bind_guide, view);
					if (imageView2 != null) {
						i = R.id.layout_buttons;
						LinearLayout linearLayout2 = (LinearLayout) TouchHelper.findChildViewById(R.id.layout_buttons, view);
						if (linearLayout2 != null) {
							i = R.id.layout_content;
							LinearLayout linearLayout3 = (LinearLayout) TouchHelper.findChildViewById(R.id.layout_content, view);
							if (linearLayout3 != null) {
								i = R.id.layout_header;
								ConstraintLayout constraintLayout = (ConstraintLayout) TouchHelper.findChildViewById(R.id.layout_header, view);
								if (constraintLayout != null) {
									i = R.id.tv_title;
									TextView textView3 = (TextView) TouchHelper.findChildViewById(R.id.tv_title, view);
									if (textView3 != null) {
										return new ActivityBindValueBinding((ConstraintLayout) view, imageView, textView2, linearLayout, imageView2, linearLayout2, linearLayout3, constraintLayout, textView3);
									}
								}
							}
						}
					}
				}
			}
		}

		// Reached only when some lookup returned null; getResourceName(i) turns the tracked ID
		// into a readable name for the message.
		Errors.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
		return null;
	}

	public static ActivityBindValueBinding inflate(LayoutInflater layoutInflater) {
		return inflate(layoutInflater, null, false);
	}

	public static ActivityBindValueBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
		// Inflates with attachToRoot false, passing viewGroup only for layout parameters, and
		// attaches the view by hand when z is true. The one-argument overload passes a null
		// viewGroup with z false, so addView is never called on null.
		View inflate = layoutInflater.inflate(R.layout.activity_bind_value, viewGroup, false);

		if (z) {
			viewGroup.addView(inflate);
		}
		return bind(inflate);
	}

	/**
	 * Returns the same object as getRoot_2, typed as a plain View.
	 */
	public View getRoot() {
		return getRoot_2();
	}

	public ConstraintLayout getRoot_2() {
		return this.rootView;
	}
}
