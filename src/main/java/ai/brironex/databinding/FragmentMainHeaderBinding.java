/*
 * Keeps direct references to the views of the fragment_main_header layout, so callers read them as
 * fields instead of searching the view tree each time. Callers get an instance from inflate, which
 * builds the layout and passes its root to bind, or from bind alone when the tree already exists.
 * bind looks up sixteen child ids under the root in a fixed order. It builds the object only when
 * all of them are found. The first absent id ends the search, and its resource name is passed to
 * TouchHelper.throwNullPointer.
 */
package ai.brironex.databinding;

import ai.brironex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

import unnamed.TouchHelper;

/**
 * Final, with a private constructor, so an instance can only come from bind, either directly or
 * through inflate; every field is set once and stays tied to one view tree.
 */
public final class FragmentMainHeaderBinding {
    @NonNull
    public final MaterialButton btnBindNow;
    @NonNull
    public final MaterialCardView cardBindTip;
    @NonNull
    public final TextView desktopUpgrade;
    @NonNull
    public final ShapeableImageView ivAvatar;
    /**
     * Declared as a TextView, so the iv_logo view in the layout must be a TextView or a subclass,
     * or the cast in bind throws.
     */
    @NonNull
    public final TextView ivLogo;
    @NonNull
    public final ImageView ivStatus;
    @NonNull
    public final LinearLayout layoutBound;
    @NonNull
    public final ConstraintLayout layoutNavBar;
    @NonNull
    public final LinearLayout layoutTitle;
    @NonNull
    public final TextView queueCategory;
    @NonNull
    public final TextView queueHint;
    @NonNull
    public final ImageButton queueSearch;
    @NonNull
    public final RecyclerView rvFilters;
    @NonNull
    public final TextView tvBindTip;
    @NonNull
    public final TextView tvUsername;
    @NonNull
    public final TextView uploadFilter;
    /**
     * The root bind received, cast to ConstraintLayout; it is kept private and read through
     * getRoot or getRootView.
     */
    @NonNull
    private final ConstraintLayout rootView;

    private FragmentMainHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnBindNow, @NonNull MaterialCardView cardBindTip, @NonNull TextView desktopUpgrade, @NonNull ShapeableImageView ivAvatar, @NonNull TextView ivLogo, @NonNull ImageView ivStatus, @NonNull LinearLayout layoutBound, @NonNull ConstraintLayout layoutNavBar, @NonNull LinearLayout layoutTitle, @NonNull TextView queueCategory, @NonNull TextView queueHint, @NonNull ImageButton queueSearch, @NonNull RecyclerView rvFilters, @NonNull TextView tvBindTip, @NonNull TextView tvUsername, @NonNull TextView uploadFilter) {
        this.rootView = rootView;
        this.btnBindNow = btnBindNow;
        this.cardBindTip = cardBindTip;
        this.desktopUpgrade = desktopUpgrade;
        this.ivAvatar = ivAvatar;
        this.ivLogo = ivLogo;
        this.ivStatus = ivStatus;
        this.layoutBound = layoutBound;
        this.layoutNavBar = layoutNavBar;
        this.layoutTitle = layoutTitle;
        this.queueCategory = queueCategory;
        this.queueHint = queueHint;
        this.queueSearch = queueSearch;
        this.rvFilters = rvFilters;
        this.tvBindTip = tvBindTip;
        this.tvUsername = tvUsername;
        this.uploadFilter = uploadFilter;
    }

    /**
     * Returns the same object as getRootView, widened to View.
     */
    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    /**
     * Passes a null parent and no attaching, so the root gets no parent layout params and is not
     * added anywhere; the caller must place getRoot() in a container itself.
     */
    public static FragmentMainHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent goes to LayoutInflater with attach set to false, so at that point it only
     * supplies layout params for the root. Attaching, when requested, happens afterwards through
     * addView. A true attachToParent therefore needs a non-null parent.
     */
    public static FragmentMainHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_main_header, parent, false);
        // Added only after inflation has finished, and addView without an index puts the root
        // after the parent's existing children.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The first null from findChildViewById stops the search, so only one id is reported even when
     * several are absent. For example, if iv_logo and tv_username were both missing, only iv_logo
     * would be named, because its lookup comes first. A view of the wrong class throws a
     * ClassCastException at its cast instead of producing the missing-view message.
     */
    public static FragmentMainHeaderBinding bind(@NonNull View rootView) {
        // Each failed lookup leaves the block with the id of the missing view.
        int id;
        // With the labeled block, each failed lookup jumps to the shared failure code with break,
        // while a full set of views returns from inside the block and never reaches it.
        missingId: {
            id = R.id.btn_bind_now;
            MaterialButton btnBindNow = (MaterialButton) TouchHelper.findChildViewById(id, rootView);
            if (btnBindNow == null) {
                break missingId;
            }

            id = R.id.card_bind_tip;
            MaterialCardView cardBindTip = (MaterialCardView) TouchHelper.findChildViewById(id, rootView);
            if (cardBindTip == null) {
                break missingId;
            }

            id = R.id.desktop_upgrade;
            TextView desktopUpgrade = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (desktopUpgrade == null) {
                break missingId;
            }

            id = R.id.iv_avatar;
            ShapeableImageView ivAvatar = (ShapeableImageView) TouchHelper.findChildViewById(id, rootView);
            if (ivAvatar == null) {
                break missingId;
            }

            id = R.id.iv_logo;
            TextView ivLogo = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (ivLogo == null) {
                break missingId;
            }

            id = R.id.iv_status;
            ImageView ivStatus = (ImageView) TouchHelper.findChildViewById(id, rootView);
            if (ivStatus == null) {
                break missingId;
            }

            id = R.id.layout_bound;
            LinearLayout layoutBound = (LinearLayout) TouchHelper.findChildViewById(id, rootView);
            if (layoutBound == null) {
                break missingId;
            }

            id = R.id.layout_nav_bar;
            ConstraintLayout layoutNavBar = (ConstraintLayout) TouchHelper.findChildViewById(id, rootView);
            if (layoutNavBar == null) {
                break missingId;
            }

            id = R.id.layout_title;
            LinearLayout layoutTitle = (LinearLayout) TouchHelper.findChildViewById(id, rootView);
            if (layoutTitle == null) {
                break missingId;
            }

            id = R.id.queue_category;
            TextView queueCategory = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (queueCategory == null) {
                break missingId;
            }

            id = R.id.queue_hint;
            TextView queueHint = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (queueHint == null) {
                break missingId;
            }

            id = R.id.queue_search;
            ImageButton queueSearch = (ImageButton) TouchHelper.findChildViewById(id, rootView);
            if (queueSearch == null) {
                break missingId;
            }

            id = R.id.rv_filters;
            RecyclerView rvFilters = (RecyclerView) TouchHelper.findChildViewById(id, rootView);
            if (rvFilters == null) {
                break missingId;
            }

            id = R.id.tv_bind_tip;
            TextView tvBindTip = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (tvBindTip == null) {
                break missingId;
            }

            id = R.id.tv_username;
            TextView tvUsername = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (tvUsername == null) {
                break missingId;
            }

            id = R.id.upload_filter;
            TextView uploadFilter = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (uploadFilter == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only here, after all sixteen lookups. A root of
            // another type throws at this point even when every child id was found.
            return new FragmentMainHeaderBinding((ConstraintLayout) rootView, btnBindNow, cardBindTip,
                    desktopUpgrade, ivAvatar, ivLogo, ivStatus, layoutBound, layoutNavBar, layoutTitle,
                    queueCategory, queueHint, queueSearch, rvFilters, tvBindTip, tvUsername, uploadFilter);
        }
        // getResourceName turns the numeric id back into its package:type/entry name, so the
        // message names the view in readable form.
        String missingId = rootView.getResources().getResourceName(id);
        TouchHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        // Reached only if TouchHelper.throwNullPointer returns; the caller then gets null instead of a
        // binding.
        return null;
    }
}
