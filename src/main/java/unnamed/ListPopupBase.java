/*
 * Base for list-style menu popups that measures how wide the popup must be to fit its adapter's
 * items and routes item clicks to the MenuAdapter adapter's a object. Subclasses supply the anchor,
 * offset, gravity, modality and dismiss setters declared at the end.
 */
package unnamed;
import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.ShowableListMenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public abstract class ListPopupBase implements ShowableListMenu, MenuPresenter, AdapterView.OnItemClickListener {
    public Rect tempRect;

    /**
     * Measures every item with a zero-size spec in both dimensions and returns the widest width,
     * or maxAllowedWidth as soon as an item reaches it; an empty adapter gives 0. Example: widths
     * 120 then 300 with a limit of 250 return 250 at the second item.
     */
    public static int measureContentWidth(ListAdapter listAdapter, Context context, int maxAllowedWidth) {
        int measuredWidth;
        FrameLayout frameLayout = null;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = listAdapter.getCount();
        int currentViewType = 0;
        int maxWidth = 0;
        View view = null;
        for (int position = 0; position < count; position++) {
            int itemViewType = listAdapter.getItemViewType(position);
            // A recycled view is reused only for items of the same view type; a type change
            // discards it so that getView builds a fresh one.
            if (itemViewType != currentViewType) {
                view = null;
                currentViewType = itemViewType;
            }
            // One FrameLayout is created lazily and reused as the parent for every getView call,
            // so an empty adapter creates none.
            if (frameLayout == null) {
                frameLayout = new FrameLayout(context);
            }
            view = listAdapter.getView(position, view, frameLayout);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            measuredWidth = view.getMeasuredWidth();
            if (measuredWidth >= maxAllowedWidth) {
                return maxAllowedWidth;
            }
            if (measuredWidth > maxWidth) {
                maxWidth = measuredWidth;
            }
        }
        return maxWidth;
    }

    @Override
    public final boolean d(MenuItemImpl item) {
        return false;
    }

    @Override
    public final boolean g(MenuItemImpl item) {
        return false;
    }

    @Override
    public final void j(Context context, MenuBuilder menu) {
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
        // The adapter may be wrapped in a HeaderViewListAdapter, so it is unwrapped to reach the
        // MenuAdapter; any other adapter is cast directly and must already be a MenuAdapter.
        MenuAdapter menuAdapter = listAdapter instanceof HeaderViewListAdapter
                ? (MenuAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter()
                : (MenuAdapter) listAdapter;
        // Passes 4 as the last argument when this popup is a qq, and 0 otherwise.
        menuAdapter.a.q((MenuItem) listAdapter.getItem(position), this, !(this instanceof qq) ? 0 : 4);
    }

    public abstract void addMenu(MenuBuilder menu);

    public abstract void setAnchorView(View anchorView);

    public abstract void setModal(boolean modal);

    public abstract void setDropDownGravity(int gravity);

    public abstract void setHorizontalOffset(int offset);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener);

    public abstract void setOverlapAnchor(boolean overlapAnchor);

    public abstract void setVerticalOffset(int offset);
}
