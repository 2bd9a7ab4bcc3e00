/*
 * Binds the item_more_action layout, whose LinearLayout root holds an action_icon ImageView and an
 * action_label TextView. bind looks up both, icon first, and returns an object with the root and
 * the two views. If either is missing, the first absent id's resource name goes to
 * TouchHelper.throwNullPointer, and bind returns null if that call returns.
 */
package ai.brironex.databinding;

import ai.brironex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.TouchHelper;

public final class ItemMoreActionBinding {
    @NonNull
    public final ImageView actionIcon;
    @NonNull
    public final TextView actionLabel;
    @NonNull
    private final LinearLayout rootView;

    private ItemMoreActionBinding(@NonNull LinearLayout rootView, @NonNull ImageView actionIcon, @NonNull TextView actionLabel) {
        this.rootView = rootView;
        this.actionIcon = actionIcon;
        this.actionLabel = actionLabel;
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    /**
     * Passes a null parent and no attaching, so the caller must add getRoot() to a container
     * itself.
     */
    public static ItemMoreActionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemMoreActionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_more_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Only null lookups lead to the missing-view message. A view of the wrong type throws a
     * ClassCastException at its cast instead.
     */
    public static ItemMoreActionBinding bind(@NonNull View rootView) {
        // Each failed lookup leaves the block with the id of the missing view.
        int id;
        missingId: {
            id = R.id.action_icon;
            ImageView actionIcon = (ImageView) TouchHelper.findChildViewById(id, rootView);
            if (actionIcon == null) {
                break missingId;
            }

            id = R.id.action_label;
            TextView actionLabel = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (actionLabel == null) {
                break missingId;
            }

            return new ItemMoreActionBinding((LinearLayout) rootView, actionIcon, actionLabel);
        }
        // getResourceName maps the int id back to its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        TouchHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
