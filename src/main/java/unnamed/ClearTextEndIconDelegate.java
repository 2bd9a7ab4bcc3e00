/*
 * Shows the clear-text icon at the end of an input field only while the field or the icon has
 * focus and the field holds text, and animates it in and out. The constructor resolves durations
 * and interpolators. setUp builds the show set (scale plus fade-in) and the hide fade, and
 * animateIcon runs them against each other. Text changes drive the icon when there is no suffix
 * text, and suffix visibility changes drive it when there is. onEditTextAttached must run first,
 * since shouldShowIcon stays false until an edit text is stored.
 */
package unnamed;
import com.google.android.material.motion.MotionUtils;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.EditText;

public final class ClearTextEndIconDelegate extends EndIconDelegate {
  public final ClickHandler clickListener = new ClickHandler(this, 1);
  public final FocusChangeHandler editFocusListener = new FocusChangeHandler(this, 0);
  public AnimatorSet animatorSet;
  public EditText editText;
  public final int longDuration;
  public final TimeInterpolator scaleInterpolator;
  public final int shortDuration;
  public final TimeInterpolator showInterpolator;
  public ValueAnimator hideAnimator;

  public ClearTextEndIconDelegate(EndIconLayout endIconLayout) {
    super(endIconLayout);
	// Both durations resolve the same attribute and differ only in the last argument, 100 versus
	// 150.
	shortDuration = MotionUtils.resolveThemeDuration(endIconLayout.getContext(), 2130903979, 100);
	longDuration = MotionUtils.resolveThemeDuration(endIconLayout.getContext(), 2130903979, 150);
	showInterpolator = MotionUtils.resolveThemeInterpolator(endIconLayout.getContext(), 2130903988, Interpolators.LINEAR);
	scaleInterpolator = MotionUtils.resolveThemeInterpolator(endIconLayout.getContext(), 2130903986, Interpolators.LINEAR_OUT_SLOW_IN);
  }

  @Override
  public final void afterEditTextChanged() {
	// With suffix text present, onSuffixVisibilityChanged owns the icon, so text edits are ignored
	// here.
	if (endLayout.suffixText == null) {
	  animateIcon(shouldShowIcon());
	};
  }

  @Override
  public final int getIconContentDescriptionResId() {
    return 2131755133;
  }

  @Override
  public final int getIconDrawableResId() {
    return 2131165605;
  }

  @Override
  public final View.OnFocusChangeListener getOnEditTextFocusChangeListener() {
    return editFocusListener;
  }

  @Override
  public final View.OnClickListener getOnIconClickListener() {
    return clickListener;
  }

  @Override
  public final View.OnFocusChangeListener getOnIconViewFocusChangeListener() {
    return editFocusListener;
  }

  @Override
  public final void onEditTextAttached(EditText editText) {
    this.editText = editText;
	// Sets the starting visibility directly, without animation.
	textInputLayout.setEndIconVisible(shouldShowIcon());
  }

  @Override
  public final void onSuffixVisibilityChanged(boolean isEndIconChecked) {
	// This is the counterpart of the check in afterEditTextChanged, so exactly one of the two
	// callbacks drives the icon.
	if (endLayout.suffixText != null) {
	  animateIcon(isEndIconChecked);
	};
  }

  @Override
  public final void setUp() {
    // Showing scales from 0.8 to 1 over longDuration while opacity fades in over shortDuration,
    // and both are played together, so the fade finishes before the scale.
    ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.8f, 1f);
    scaleAnimator.setInterpolator(scaleInterpolator);
    scaleAnimator.setDuration(longDuration);
    scaleAnimator.addUpdateListener(new AnimationUpdateListener(this, 1));

    ValueAnimator opacityAnimator = ValueAnimator.ofFloat(0f, 1f);
    opacityAnimator.setInterpolator(showInterpolator);
    opacityAnimator.setDuration(shortDuration);
    opacityAnimator.addUpdateListener(new AnimationUpdateListener(this, 0));

    animatorSet = new AnimatorSet();
    animatorSet.playTogether(scaleAnimator, opacityAnimator);
    animatorSet.addListener(new AnimationStatusListener(this, 0));

    // Hiding is a fade only, from 1 to 0, using the same kind of opacity listener as the show set.
    hideAnimator = ValueAnimator.ofFloat(1f, 0f);
    hideAnimator.setInterpolator(showInterpolator);
    hideAnimator.setDuration(shortDuration);
    hideAnimator.addUpdateListener(new AnimationUpdateListener(this, 0));
    hideAnimator.addListener(new AnimationStatusListener(this, 1));
  }

  @Override
  public final void tearDown() {
	if (this.editText != null) {
      // The work is posted to the edit text's message queue instead of running inline, so it
      // happens after the current callback returns.
      this.editText.post(new PostLayoutRunnable(this, 15));
    }
  }

  public final void animateIcon(boolean shouldBeVisible) {
    // When the icon already has the requested visibility, jump to the end state without animating.
    boolean wasVisible = endLayout.isEndIconVisible() == shouldBeVisible;
    // A show request is skipped while the show set is already running, so repeated text changes do
    // not restart it. A hide request always cancels the show set and restarts the hide fade.
    if (shouldBeVisible && !animatorSet.isRunning()) {
      hideAnimator.cancel();
      animatorSet.start();
      // Starting and then ending immediately applies the final animated values and fires the end
      // callbacks, instead of leaving the icon in its initial frame.
      if (wasVisible) {
        animatorSet.end();
      }
    } else if (!shouldBeVisible) {
      animatorSet.cancel();
      hideAnimator.start();
      if (wasVisible) {
        hideAnimator.end();
      }
    }
  }

  /**
   * For example, if the text is "a" and focus is on the icon, the result is true. If the text is
   * empty, or the field has not been attached yet, the result is false.
   */
  public final boolean shouldShowIcon() {
    return editText != null
        && (editText.hasFocus() || endIconView.hasFocus())
        && editText.getText().length() > 0;
  }
}
