/*
 * Deferred work on an AutoCompletePopup, chosen by an action code fixed at construction. Action 0
 * hides the list's selection and asks for a new layout; any other code may show the popup again.
 * Both branches do nothing while the popup has no list view.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class PopupTask implements Runnable {

    public final int action;

    public final AutoCompletePopup popup;

    public PopupTask(AutoCompletePopup autoCompletePopup, int i) {
        this.action = i;
        this.popup = autoCompletePopup;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        AutoCompletePopup autoCompletePopup = this.popup;
        switch (i) {
            case 0: {
                PopupListView popupListView = autoCompletePopup.listView;
                if (popupListView != null) {
                    popupListView.setListSelectionHidden(true);
                    popupListView.requestLayout();
                }
                return;
            }
            default: {
                View view = autoCompletePopup.listView;
                if (view != null) {
                    // Touches the shared view map before checking attachment.
                    WeakHashMap viewMap = ViewRegistry.viewMap;
                    // Shows again only when the list is attached, holds more items than child
                    // views and has at most maxListRows children: 20 items, 5 children and
                    // maxListRows 5 shows it, 6 children does not.
                    if (view.isAttachedToWindow() && autoCompletePopup.listView.getCount() > autoCompletePopup.listView.getChildCount()
                            && autoCompletePopup.listView.getChildCount() <= autoCompletePopup.maxListRows) {
                        autoCompletePopup.popupWindow.setInputMethodMode(2);
                        autoCompletePopup.show();
                    }
                }
                return;
            }
        }
    }
}
