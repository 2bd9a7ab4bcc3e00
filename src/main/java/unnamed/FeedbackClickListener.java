/*
 * Handles the submit tap in the feedback dialog. The description field is trimmed, and an empty
 * result shows an error through callback. Otherwise callback is put into its submitting state
 * before submitAction receives the text and callback.
 */
package unnamed;

import ai.brironex.MainActivity;
import ai.brironex.databinding.DialogFeedbackBinding;

import android.text.Editable;
import android.view.View;

public final class FeedbackClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final SubmitAction submitAction;
    public final DialogFeedbackBinding binding;
    public final FeedbackCallback callback;

    public FeedbackClickListener(DialogFeedbackBinding binding, FeedbackCallback callback, MainActivity activity, SubmitAction submitAction) {
        this.binding = binding;
        this.callback = callback;
        this.activity = activity;
        this.submitAction = submitAction;
    }

    @Override
    public final void onClick(View v) {
        String descriptionText;
        String descriptionTrimmed = null;
        // A null Editable or null string leaves descriptionTrimmed null, which is then treated as
        // an empty description.
        Editable editText = this.binding.etDescription.getText();
        if (editText != null) {
            descriptionText = editText.toString();
            if (descriptionText != null) {
                descriptionTrimmed = StringUtils2.trim(descriptionText).toString();
            }
        }
        if (descriptionTrimmed != null) {
            descriptionText = descriptionTrimmed;
        } else {
            descriptionText = "";
        }
        // Whitespace-only input such as "  " trims to empty, so it shows an error string looked up
        // from the activity's resources and submits nothing.
        if (descriptionText.length() == 0) {
            descriptionTrimmed = this.activity.getString(2131755151);
            callback.showError(descriptionTrimmed);
        } else {
            // The submitting state is set before submitAction is invoked, so callback is already
            // in that state when the action starts.
            callback.setSubmitting(true);
            // The text is passed through StringUtils2.truncate with a limit of 10000 before
            // submitting.
            descriptionTrimmed = StringUtils2.truncate(10000, descriptionText);
            submitAction.invoke(descriptionTrimmed, callback);
        }
    }

}
