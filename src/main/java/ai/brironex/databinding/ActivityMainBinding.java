package ai.brironex.databinding;

import ai.brironex.R;
import ai.brironex.ui.widget.ActionNoticeView;
import ai.brironex.ui.widget.FrostedBackdropView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.Errors;
import unnamed.TouchHelper;

/**
 * Binds the activity_main layout: its root ConstraintLayout, 22 required children, and a nested
 * binding for the included empty-state layout. inflate creates the tree detached, adds it to the
 * parent when asked, and passes it to bind. bind checks every child ID in a fixed order and stops
 * at the first one missing, reporting that ID's resource name. The root is cast instead of looked
 * up, and the same object fills both rootView and main. Callers get either a binding whose view
 * fields came from successful lookups, or the failure path.
 */
public final class ActivityMainBinding {

	public final ActionNoticeView actionNotice;
	public final AppCompatImageButton btnCapture;
	public final AppCompatImageButton btnHomeChat;
	public final TextView desktopStatus;
	public final FrostedBackdropView desktopStatusBackdrop;
	public final ConstraintLayout desktopStatusPanel;
	public final FragmentContainerView fragmentBottomBar;
	public final FragmentContainerView fragmentHeader;
	public final LinearLayout layoutBottomControls;
	/**
	 * A binding for the included layout rather than a view. It is built by
	 * LayoutEmptyStateBinding.bind from the view found under R.id.layout_empty_state.
	 */
	public final LayoutEmptyStateBinding layoutEmptyState;
	/**
	 * Same ConstraintLayout as rootView; bind passes the root for both.
	 */
	public final ConstraintLayout main;
	public final LinearLayout mainNavigation;
	public final FrameLayout pageContainer;
	public final FragmentContainerView queueRailContainer;
	public final LinearLayout recordingCapsule;
	public final AppCompatTextView recordingCapsuleTime;
	/**
	 * Private; exposed only through getRoot and getRoot_2.
	 */
	private final ConstraintLayout rootView;
	public final FrameLayout rvContainer;
	public final RecyclerView rvNotes;
	public final AppCompatImageButton tabCoremio;
	public final AppCompatImageButton tabKnowledge;
	public final AppCompatImageButton tabRecord;
	public final AppCompatImageButton tabWorkspace;
	/**
	 * Typed as a plain View with no cast in bind, so any view class carrying view_bottom_gradient
	 * satisfies the lookup.
	 */
	public final View viewBottomGradient;

	/**
	 * Private, so instances come only from bind. Arguments are positional: a swap between two
	 * parameters of the same type, such as the AppCompatImageButtons, would silently mismatch
	 * fields and views.
	 */
	private ActivityMainBinding(ConstraintLayout constraintLayout, ActionNoticeView actionNoticeView, AppCompatImageButton appCompatImageButton, AppCompatImageButton appCompatImageButton2, TextView textView, FrostedBackdropView frostedBackdropView, ConstraintLayout constraintLayout2, FragmentContainerView fragmentContainerView, FragmentContainerView fragmentContainerView2, LinearLayout linearLayout, LayoutEmptyStateBinding layoutEmptyStateBinding, ConstraintLayout constraintLayout3, LinearLayout linearLayout2, FrameLayout frameLayout, FragmentContainerView fragmentContainerView3, LinearLayout linearLayout3, AppCompatTextView appCompatTextView, FrameLayout frameLayout2, RecyclerView recyclerView, AppCompatImageButton appCompatImageButton3, AppCompatImageButton appCompatImageButton4, AppCompatImageButton appCompatImageButton5, AppCompatImageButton appCompatImageButton6, View view) {
		this.rootView = constraintLayout;
		this.actionNotice = actionNoticeView;
		this.btnCapture = appCompatImageButton;
		this.btnHomeChat = appCompatImageButton2;
		this.desktopStatus = textView;
		this.desktopStatusBackdrop = frostedBackdropView;
		this.desktopStatusPanel = constraintLayout2;
		this.fragmentBottomBar = fragmentContainerView;
		this.fragmentHeader = fragmentContainerView2;
		this.layoutBottomControls = linearLayout;
		this.layoutEmptyState = layoutEmptyStateBinding;
		this.main = constraintLayout3;
		this.mainNavigation = linearLayout2;
		this.pageContainer = frameLayout;
		this.queueRailContainer = fragmentContainerView3;
		this.recordingCapsule = linearLayout3;
		this.recordingCapsuleTime = appCompatTextView;
		this.rvContainer = frameLayout2;
		this.rvNotes = recyclerView;
		this.tabCoremio = appCompatImageButton3;
		this.tabKnowledge = appCompatImageButton4;
		this.tabRecord = appCompatImageButton5;
		this.tabWorkspace = appCompatImageButton6;
		this.viewBottomGradient = view;
	}

	/**
	 * Checks 22 child IDs, nesting each check inside the previous one so the first null stops the
	 * chain. Before each lookup, i is set to that ID, so at the failure point it names the view
	 * that was not found.
	 */
	public static ActivityMainBinding bind(View view) {
		int i = R.id.action_notice;
		ActionNoticeView actionNoticeView = (ActionNoticeView) TouchHelper.findChildViewById(R.id.action_notice, view);
		if (actionNoticeView != null) {
			i = R.id.btn_capture;
			AppCompatImageButton appCompatImageButton = (AppCompatImageButton) TouchHelper.findChildViewById(R.id.btn_capture, view);
			if (appCompatImageButton != null) {
				i = R.id.btn_home_chat;
				AppCompatImageButton appCompatImageButton2 = (AppCompatImageButton) TouchHelper.findChildViewById(R.id.btn_home_chat, view);
				if (appCompatImageButton2 != null) {
					i = R.id.desktop_status;
					TextView textView = (TextView) TouchHelper.findChildViewById(R.id.desktop_status, view);
					if (textView != null) {
						i = R.id.desktop_status_backdrop;
						FrostedBackdropView frostedBackdropView = (FrostedBackdropView) TouchHelper.findChildViewById(R.id.desktop_status_backdrop, view);
						if (frostedBackdropView != null) {
							i = R.id.desktop_status_panel;
							ConstraintLayout constraintLayout = (ConstraintLayout) TouchHelper.findChildViewById(R.id.desktop_status_panel, view);
							if (constraintLayout != null) {
								i = R.id.fragment_bottom_bar;
								FragmentContainerView fragmentContainerView = (FragmentContainerView) TouchHelper.findChildViewById(R.id.fragment_bottom_bar, view);
								if (fragmentContainerView != null) {
									i = R.id.fragment_header;
									FragmentContainerView fragmentContainerView2 = (FragmentContainerView) TouchHelper.findChildViewById(R.id.fragment_header, view);
									if (fragmentContainerView2 != null) {
										i = R.id.layout_bottom_controls;
										LinearLayout linearLayout = (LinearLayout) TouchHelper.findChildViewById(R.id.layout_bottom_controls, view);
										if (linearLayout != null) {
											i = R.id.layout_empty_state;
											// Looked up as a plain View, because it is the root of
											// an included layout that is wrapped in its own
											// binding on the next line.
											View findChildViewById = TouchHelper.findChildViewById(R.id.layout_empty_state, view);
											if (findChildViewById != null) {
												// Runs before main_navigation is looked up, so
												// whatever the nested binding does with the included
												// layout happens at this point in the order.
												LayoutEmptyStateBinding bind = LayoutEmptyStateBinding.bind(findChildViewById);
												// The root is cast, not looked up, so i stays at
												// layout_empty_state. A root that is not a
												// ConstraintLayout throws ClassCastException here
												// instead of reaching the missing-view message.
												ConstraintLayout constraintLayout2 = (ConstraintLayout) view;
												i = R.id.main_navigation;
												LinearLayout linearLayout2 = (LinearLayout) TouchHelper.findChildViewById(R.id.main_navigation, view);
												if (linearLayout2 != null) {
													i = R.id.page_container;
													FrameLayout frameLayout = (FrameLayout) TouchHelper.findChildViewById(R.id.page_container, view);
													if (frameLayout != null) {
														i = R.id.queue_rail_container;
														FragmentContainerView fragmentContainerView3 = (FragmentContainerView) TouchHelper.findChildViewById(R.id.queue_rail_container, view);
														if (fragmentContainerView3 != null) {
															i = R.id.recording_capsule;
															LinearLayout linearLayout3 = (LinearLayout) TouchHelper.findChildViewById(R.id.recording_capsule, view);
															if (linearLayout3 != null) {
																i = R.id.recording_capsule_time;
																AppCompatTextView appCompatTextView = (AppCompatTextView) TouchHelper.findChildViewById(R.id.recording_capsule_time, view);
																if (appCompatTextView != null) {
																	i = R.id.rv_container;
																	FrameLayout frameLayout2 = (FrameLayout) TouchHelper.findChildViewById(R.id.rv_container, view);
																	if (frameLayout2 != null) {
																		i = R.id.rv_notes;
																		RecyclerView recyclerView = (RecyclerView) TouchHelper.findChildViewById(R.id.rv_notes, view);
																		if (recyclerView != null) {
																			i = R.id.tab_coremio;
																			AppCompatImageButton appCompatImageButton3 = (AppCompatImageButton) TouchHelper.findChildViewById(R.id.tab_coremio, view);
																			if (appCompatImageButton3 != null) {
																				i = R.id.tab_knowledge;
																				AppCompatImageButton appCompatImageButton4 = (AppCompatImageButton) TouchHelper.findChildViewById(R.id.tab_knowledge, view);
																				if (appCompatImageButton4 != null) {
																					i = R.id.tab_record;
																					AppCompatImageButton appCompatImageButton5 = (AppCompatImageButton) TouchHelper.findChildViewById(R.id.tab_record, view);
																					if (appCompatImageButton5 != null) {
																						i = R.id.tab_workspace;
																						AppCompatImageButton appCompatImageButton6 = (AppCompatImageButton) TouchHelper.findChildViewById(R.id.tab_workspace, view);
																						if (appCompatImageButton6 != null) {
																							i = R.id.view_bottom_gradient;
																							// Like layout_empty_state, taken as an untyped View;
																							// only its presence is checked.
																							View findChildViewById2 = TouchHelper.findChildViewById(R.id.view_bottom_gradient, view);
																							if (findChildViewById2 != null) {
																								// constraintLayout2, the root, is passed twice, as
																								// rootView and as main. constraintLayout, the
																								// looked-up desktop_status_panel, goes to
																								// desktopStatusPanel.
																								return new ActivityMainBinding(constraintLayout2, actionNoticeView, appCompatImageButton, appCompatImageButton2, textView, frostedBackdropView, constraintLayout, fragmentContainerView, fragmentContainerView2, linearLayout, bind, constraintLayout2, linearLayout2, frameLayout, fragmentContainerView3, linearLayout3, appCompatTextView, frameLayout2, recyclerView, appCompatImageButton3, appCompatImageButton4, appCompatImageButton5, appCompatImageButton6, findChildViewById2);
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
									}
								}
							}
						}
					}
				}
			}
		}

		// Reached only after a null lookup. For example, if only tab_record is absent, every
		// earlier check passes, i is set to R.id.tab_record, and the message ends with that
		// resource name.
		Errors.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
		return null;
	}

	public static ActivityMainBinding inflate(LayoutInflater layoutInflater) {
		return inflate(layoutInflater, null, false);
	}

	public static ActivityMainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
		// attachToRoot is false so that bind always receives the inflated layout's own root;
		// attaching is done separately when z is true, which needs a non-null viewGroup.
		View inflate = layoutInflater.inflate(R.layout.activity_main, viewGroup, false);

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
