/*
 * Font-retrieval callback whose reaction depends on kind. Kind 0 targets a Chip and re-applies its
 * text so it lays out again with the new typeface, ignoring failures. Any other kind targets a
 * TextMeasureState and marks its width dirty, then notifies the listener held in delegateRef.
 */
package unnamed;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

public final class FontCallbackAdapter extends ListUtils {
   public final int kind;
   public final Object target;

   public FontCallbackAdapter(Object target, int kind) {
      super();
      this.kind = kind;
      this.target = target;
   }

   /**
    * For kinds other than 0, a failure is handled like an asynchronous success: width marked dirty
    * and the listener notified.
    */
   @Override
   public final void onFontRetrievalFailed(int reason) {
      switch(this.kind) {
      case 0:
         return;
      default:
         TextMeasureState state = (TextMeasureState)this.target;
         state.widthDirty = true;
         // If delegateRef no longer yields a listener, only the dirty flag is set.
         TextSizeListener listener = (TextSizeListener)state.delegateRef.get();
         if (listener != null) {
            listener.onTextSizeChanged();
         }

      }
   }

   private final void ignore(int reason) {
   }

   @Override
   public final void onFontRetrieved(Typeface typeface, boolean synchronous) {
      Object target;
      ChipContent content;
      switch(this.kind) {
      case 0:
         target = this.target;
         Chip chip = (Chip)target;
         CharSequence text;
         content = chip.H;
         // When the chip draws its own text, content.text is re-applied instead of the view's
         // current text.
         if (content.drawText) {
            text = content.text;
         } else {
            text = chip.getText();
         }

         chip.setText(text);
         chip.requestLayout();
         chip.invalidate();
         return;
      default:
         // Only asynchronous deliveries mark the width dirty; a synchronous one leaves the state
         // untouched.
         if (!synchronous) {
            TextMeasureState state = (TextMeasureState)this.target;
            state.widthDirty = true;
            TextSizeListener listener = (TextSizeListener)state.delegateRef.get();
            if (listener != null) {
               listener.onTextSizeChanged();
            }
         }

      }
   }
}
