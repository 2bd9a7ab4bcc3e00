/*
 * Forwards a PopupWindow's dismiss callback to the owning AnchoredPopupHelper by calling its
 * dismiss method.
 */
package unnamed;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
   public final AnchoredPopupHelper owner;

   public PopupDismissListener(AnchoredPopupHelper owner) {
      super();
      this.owner = owner;
   }

   @Override
   public final void onDismiss() {
      this.owner.dismiss();
   }
}
