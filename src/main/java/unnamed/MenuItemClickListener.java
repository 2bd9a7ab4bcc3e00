/*
 * Click listener that reports a fixed ActionItem to its MenuHolder's window callback as a menu
 * selection. The item is built once in the constructor from the anchor's context and the holder's
 * title, so later title changes are not seen.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;

public final class MenuItemClickListener implements View.OnClickListener {
    public final MenuHolder menuHolder;
    public final ActionItem menuItem;

    public MenuItemClickListener(MenuHolder holder) {
        this.menuHolder = holder;
        Context context = holder.anchor.getContext();
        CharSequence charSequence = holder.title;
        ActionItem actionItem = new ActionItem();
        actionItem.flags = 4096;
        actionItem.modifiers = 4096;
        actionItem.icon = null;
        actionItem.intent = null;
        actionItem.checkable = false;
        actionItem.visible = false;
        actionItem.order = 16;
        actionItem.context = context;
        actionItem.title = charSequence;
        this.menuItem = actionItem;
    }

    @Override
    public final void onClick(View view) {
        MenuHolder menuHolder = this.menuHolder;
        Window.Callback callback = menuHolder.callback;
        // Nothing is sent while the callback is null or dispatch is disabled; otherwise feature id
        // 0 is passed along with the item.
        if (callback == null || !menuHolder.dispatchEnabled) {
            return;
        }
        callback.onMenuItemSelected(0, this.menuItem);
    }
}
