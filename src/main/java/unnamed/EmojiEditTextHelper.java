/*
 * Adds emoji support to an editable text view by delegating to an EmojiTextViewHelper, but only
 * once EmojiCompatHolder.instance exists; before that, filters pass through unchanged and
 * setEnabled is ignored.
 */
package unnamed;

import androidx.emoji2.text.EmojiCompat;
import android.text.InputFilter;
import android.widget.TextView;

public final class EmojiEditTextHelper extends ColumnIndex {
    public final EmojiTextViewHelper helper;

    public EmojiEditTextHelper(TextView textView) {
        this.helper = new EmojiTextViewHelper(textView);
    }

    @Override // unnamed.ColumnIndex
    public final InputFilter[] getFilters(InputFilter[] filters) {
        if (!(EmojiCompat.isConfigured())) {
            return filters;
        }
        return this.helper.getFilters(filters);
    }

    @Override // unnamed.ColumnIndex
    public final boolean isEnabled() {
        // Reads the helper's flag directly, so it reflects setEnabledInternal even before emoji
        // support is available.
        return this.helper.enabled;
    }

    @Override // unnamed.ColumnIndex
    public final void setEnabled(boolean z) {
        if (EmojiCompat.isConfigured()) {
            this.helper.setEnabled(z);
        }
    }

    @Override // unnamed.ColumnIndex
    public final void setEnabledInternal(boolean z) {
        if (EmojiCompat.isConfigured()) {
            this.helper.setEnabledInternal(z);
        } else {
            // Without emoji support only the flag is recorded, so the requested state is known
            // later.
            this.helper.enabled = z;
        }
    }
}
