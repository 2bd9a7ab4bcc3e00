/*
 * Keeps a TextView's emoji handling in step with one enabled flag. Changing the flag wraps or
 * unwraps the view's transformation method and adds or strips emoji input filters. setEnabled
 * applies both changes in that order, while a configuration change refreshes only the
 * transformation method.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class EmojiTextViewHelper extends ColumnIndex {
    public final TextView textView;
    public final EmojiFilter emojiFilter;
    public boolean enabled;

    public EmojiTextViewHelper(TextView textView) {
      this.textView = textView;
      this.enabled = true;
      this.emojiFilter = new EmojiFilter(textView);
   }

    /**
     * When enabled, wraps the current method once, but never wraps an existing emoji wrapper or a
     * password method. When disabled, unwraps exactly one layer through its delegate.
     */
    public final void updateTransformationMethod() {
      TextView view = this.textView;
      TransformationMethod method = view.getTransformationMethod();
      if (this.enabled) {
         if (!(method instanceof EmojiTransformationMethod) && !(method instanceof PasswordTransformationMethod)) {
            method = new EmojiTransformationMethod(method);
         }
      } else if (method instanceof EmojiTransformationMethod) {
         method = ((EmojiTransformationMethod)method).delegate;
      }

      view.setTransformationMethod(method);
   }

    @Override
    public final InputFilter[] filterInputs(InputFilter[] filters) {
      if (!this.enabled) {
         // Records the positions of the filters to drop so the copy below can skip them.
         SparseArray removed = new SparseArray(1);

         for(int index = 0; index < filters.length; ++index) {
            InputFilter filter = filters[index];
            if (filter instanceof EmojiFilter) {
               removed.put(index, filter);
            }
         }

         if (removed.size() == 0) {
            return filters;
         }

         int length = filters.length;
         InputFilter[] remaining = new InputFilter[filters.length - removed.size()];
         int target = 0;

         for(int index = 0; index < length; ++index) {
            if (removed.indexOfKey(index) < 0) {
               remaining[target] = filters[index];
               ++target;
            }
         }

         filters = remaining;
      } else {
         for(int index = 0; index < filters.length; ++index) {
            if (filters[index] == this.emojiFilter) {
               return filters;
            }
         }

         int length = filters.length;
         InputFilter[] extended = new InputFilter[filters.length + 1];
         System.arraycopy(filters, 0, extended, 0, length);
         extended[length] = this.emojiFilter;
         filters = extended;
      }

      return filters;
   }

    @Override
    public final boolean isEnabled() {
      return this.enabled;
   }

    @Override
    public final void onConfigChanged(boolean changed) {
      if (changed) {
         this.updateTransformationMethod();
      }

   }

    @Override
    public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
      this.updateTransformationMethod();
      TextView view = this.textView;
      view.setFilters(this.filterInputs(view.getFilters()));
   }
}
