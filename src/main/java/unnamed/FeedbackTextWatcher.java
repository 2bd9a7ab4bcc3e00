/*
 * Watches the feedback text field: every edit hides the error label, and the button is enabled
 * only while the trimmed text is not empty.
 */
package unnamed;

import ai.brironex.databinding.DialogFeedbackBinding;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.button.MaterialButton;

public final class FeedbackTextWatcher implements TextWatcher {
    public final DialogFeedbackBinding binding;
    public final MaterialButton button;

    public FeedbackTextWatcher(DialogFeedbackBinding dialogFeedbackBinding, MaterialButton materialButton) {
        this.binding = dialogFeedbackBinding;
        this.button = materialButton;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // 8 is View.GONE, so an old error disappears as soon as the user types.
        this.binding.tvError.setVisibility(8);
        String text = editable != null ? editable.toString() : null;
        String trimmed = text != null ? StringUtils2.trim(text).toString() : null;
        // A null Editable counts as empty. For example, "   " trims to nothing and leaves the
        // button disabled.
        boolean z = !(trimmed == null || trimmed.length() == 0);
        this.button.setEnabled(z);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
