/*
 * Adapts an AppCompatSpinner's internal popup to PopupBase, supplying the given adapter and
 * showing the popup on request.
 */
package unnamed;

import androidx.appcompat.widget.AppCompatSpinner;

public final class SpinnerPopupBridge extends PopupBase {
   public final AppCompatSpinner spinner;
   public final k8 adapter;

   public SpinnerPopupBridge(AppCompatSpinner spinner, AppCompatSpinner source, k8 adapter) {
      super(source);
      this.spinner = spinner;
      this.adapter = adapter;
   }

   @Override
   public final DropdownAdapter getAdapter() {
      return this.adapter;
   }

   @Override
   public final boolean showPopup() {
      AppCompatSpinner spinner = this.spinner;
      // Shows the popup only when it is not already showing, using the spinner's text direction
      // and alignment; returns true either way.
      if (!spinner.getInternalPopup().isShowing()) {
          spinner.mPopup.show(spinner.getTextDirection(), spinner.getTextAlignment());
      }

      return true;
   }

}
