/*
 * A single click listener serves several screens. The int type fixed at construction picks how the
 * untyped target is cast and what a click does. Type 0 runs an Action. Type 1 sends the message
 * tied to the clicked panel view and then notifies the panel's handler. Type 2 cancels a showing
 * modal dialog when the theme's windowCloseOnTouchOutside allows it. Type 3 flips a date picker
 * between its two modes, and any other value collapses a toolbar's expanded menu item.
 */
package unnamed;

import android.content.res.TypedArray;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public final class ClickDispatcher implements View.OnClickListener {
    public final int type;
    /**
     * The target is cast per type inside onClick. If the type does not match the target's class,
     * the first click throws ClassCastException.
     */
    public final Object target;

    public ClickDispatcher(Object object, int n) {
        this.type = n;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {

        switch (type) {
            case 0:
                Action action = (Action) target;
                action.perform();
                return;
            case 1:
                MessagePanel messagePanel = (MessagePanel) target;

                Message message2 = null;

                // Message.obtain copies the stored message, so the original stays intact and can
                // be sent again on a later click. A view that matches none of the three, or has a
                // null message, sends nothing.
                if (view == messagePanel.positiveView && messagePanel.positiveMessage != null) {
                    message2 = Message.obtain(messagePanel.positiveMessage);
                } else if (view == messagePanel.negativeView && messagePanel.negativeMessage != null) {
                    message2 = Message.obtain(messagePanel.negativeMessage);
                } else if (view == messagePanel.neutralView && messagePanel.neutralMessage != null) {
                    message2 = Message.obtain(messagePanel.neutralMessage);
                }
                if (message2 != null) {
                    message2.sendToTarget();
                }

                // This is sent on every click of this type, even when no button message went out,
                // with what 1 and requestId as obj.
                messagePanel.handler.obtainMessage(1, messagePanel.requestId).sendToTarget();
                return;
            case 2:
                ModalDialog modalDialog = (ModalDialog) target;
                if (modalDialog.modal && modalDialog.isShowing()) {
                    // The theme attribute is read once and cached in cancelOnTouchOutside. A theme
                    // without it counts as true, so the dialog is cancelled.
                    if (!modalDialog.attrLoaded) {
                        TypedArray typedArray = modalDialog.getContext().obtainStyledAttributes(new int[]{
                                android.R.attr.windowCloseOnTouchOutside});
                        modalDialog.cancelOnTouchOutside = typedArray.getBoolean(0, true);
                        typedArray.recycle();
                        modalDialog.attrLoaded = true;
                    }
                    if (modalDialog.cancelOnTouchOutside) {
                        modalDialog.cancel();
                        return;
                    }
                    return;
                }
                return;

            case 3:
                // Switch to the other mode and announce the change
                com.google.android.material.datepicker.MaterialCalendar picker = (com.google.android.material.datepicker.MaterialCalendar) target;
                // Only M values 1 and 2 are handled, each switching to the other. Any other value
                // leaves the picker unchanged.
                int n = picker.M;

                if (n == 2) {
                    picker.i(1);
                    picker.W.announceForAccessibility(picker.getString(2131755469));
                    return;
                }
                if (n == 1) {
                    picker.i(2);
                    picker.V.announceForAccessibility(picker.getString(2131755470));
                    return;
                }
                return;

            // Every type outside 0 to 3 lands here. With no C0 or no expanded item, the click does
            // nothing.
            default: // Toolbar
                Toolbar toolbar = (Toolbar) target;
                MenuPresenterHost menuPresenterCallback = toolbar.C0;
                ExpandableMenuItem menuItem = menuPresenterCallback == null ? null : menuPresenterCallback.expandedItem;
                if (menuItem == null) {
                    return;
                } else {
                    menuItem.collapseActionView();
                    return;
                }
        }
    }
}
