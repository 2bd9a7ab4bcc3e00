/*
 * End-icon behaviour for a text field with password masking. It binds to an EditText, reports on
 * its transformation method, applies the password transformation for certain input types, and
 * supplies the icon, title and click listener for the end icon.
 */
package unnamed;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class PasswordToggleItem extends EndIconBehavior {
   public EditText editText;
   public int iconRes;
   public final NavClickListener clickListener;

   @Override
   public final boolean isPasswordHidden() {
      TextView view = this.editText;
      // Returns true when no EditText is bound, or when the bound field's current transformation
      // is not a PasswordTransformationMethod.
      return view == null || !(view.getTransformationMethod() instanceof PasswordTransformationMethod);
   }

   @Override
   public final void bindEditText(EditText editText) {
      this.editText = editText;
      // The icon state is refreshed at once, so the icon matches the newly bound field.
      this.refreshIconState();
   }

   @Override
   public final void applyPasswordMask() {
      TextView view = this.editText;
      // Does nothing until an EditText has been bound.
      if (view != null) {
         int inputType = view.getInputType();
         // The transformation is applied only for these four input-type values; fields with any
         // other input type are left unchanged.
         if (inputType == 16 || inputType == 128 || inputType == 144 || inputType == 224) {
            this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
         }
      }

   }

   @Override
   public final void clearPasswordMask() {
      TextView view = this.editText;
      if (view != null) {
         view.setTransformationMethod(PasswordTransformationMethod.getInstance());
      }

   }

   public PasswordToggleItem(EndIconLayout layout, int iconRes) {
      super(layout);
      this.clickListener = new NavClickListener(this, 8);
      // The default icon resource is used unless the caller passes a non-zero one.
      this.iconRes = 2131165348;
      if (iconRes != 0) {
         this.iconRes = iconRes;
      }

   }

   @Override
   public final int getTitleRes() {
      return 2131755350;
   }

   @Override
   public final int getIconRes() {
      return this.iconRes;
   }

   @Override
   public final View.OnClickListener getClickListener() {
      return this.clickListener;
   }

   @Override
   public final boolean isToggleable() {
      return true;
   }

   @Override
   public final void updateState() {
      this.refreshIconState();
   }
}
