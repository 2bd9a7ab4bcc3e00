/*
 * Binds the item_filter_pill layout. inflate builds it and passes its root to bind. bind requires
 * a FrameLayout root and a tv_title TextView, and returns an object holding both, or reports the
 * missing id through TouchHelper.throwNullPointer.
 */
package ai.brironex.databinding;

import ai.brironex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.TouchHelper;

public final class ItemFilterPillBinding {
    @NonNull
    public final FrameLayout rootLayout;
    @NonNull
    public final TextView tvTitle;
    /**
     * Refers to the same FrameLayout as rootLayout, because bind passes the single cast root for
     * both parameters.
     */
    @NonNull
    private final FrameLayout rootView;

    private ItemFilterPillBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootLayout, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    public static ItemFilterPillBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemFilterPillBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_filter_pill, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemFilterPillBinding bind(@NonNull View rootView) {
        // Each failed lookup leaves the block with the id of the missing view.
        int id;
        missingId: {
            // The cast comes first, before any lookup, so a root that is not a FrameLayout throws
            // here even when tv_title is present.
            FrameLayout rootLayout = (FrameLayout) rootView;

            id = R.id.tv_title;
            TextView tvTitle = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (tvTitle == null) {
                break missingId;
            }

            // rootLayout fills both the rootView and the rootLayout parameters.
            return new ItemFilterPillBinding(rootLayout, rootLayout, tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        TouchHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        // Reached only when TouchHelper.throwNullPointer returns; the caller then receives null.
        return null;
    }
}
