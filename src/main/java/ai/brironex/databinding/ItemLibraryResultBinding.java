/*
 * Binds the item_library_result layout, whose root must be a LinearLayout, to fields for its icon,
 * snippet and title views. inflate creates the tree and forwards the root to bind. bind checks
 * library_icon, library_snippet and library_title in that order and builds the object only when
 * all three are found. Otherwise it passes the first missing id's resource name to
 * TouchHelper.throwNullPointer.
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

public final class ItemLibraryResultBinding {
    @NonNull
    public final ImageView libraryIcon;
    @NonNull
    public final TextView librarySnippet;
    @NonNull
    public final TextView libraryTitle;
    @NonNull
    private final LinearLayout rootView;

    private ItemLibraryResultBinding(@NonNull LinearLayout rootView, @NonNull ImageView libraryIcon, @NonNull TextView librarySnippet, @NonNull TextView libraryTitle) {
        this.rootView = rootView;
        this.libraryIcon = libraryIcon;
        this.librarySnippet = librarySnippet;
        this.libraryTitle = libraryTitle;
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    public static ItemLibraryResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent goes to the inflater with attach false, so it only shapes the root's layout
     * params. addView attaches the root afterwards, which needs a non-null parent when
     * attachToParent is true.
     */
    public static ItemLibraryResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_library_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemLibraryResultBinding bind(@NonNull View rootView) {
        // Each failed lookup leaves the block with the id of the missing view.
        int id;
        missingId: {
            id = R.id.library_icon;
            ImageView libraryIcon = (ImageView) TouchHelper.findChildViewById(id, rootView);
            if (libraryIcon == null) {
                break missingId;
            }

            id = R.id.library_snippet;
            TextView librarySnippet = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (librarySnippet == null) {
                break missingId;
            }

            id = R.id.library_title;
            TextView libraryTitle = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (libraryTitle == null) {
                break missingId;
            }

            // The root cast comes last, so a root other than a LinearLayout throws only after
            // every child lookup has passed.
            return new ItemLibraryResultBinding((LinearLayout) rootView, libraryIcon, librarySnippet,
                    libraryTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        TouchHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        // The caller gets null only if TouchHelper.throwNullPointer returns.
        return null;
    }
}
