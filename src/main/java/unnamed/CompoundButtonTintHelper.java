/*
 * Stores tint settings and reapplies them to the drawable of a compound button or checked text
 * view. loadFromAttributes reads the button drawable and its tint attributes at inflation. The
 * apply methods mutate the current drawable, tint it, copy the view's drawable state onto it and
 * set it back on the view. The second constructor reuses the same fields to hold a transcript
 * language, a flag, a dispatch lambda and a recording mode, and supportsMode reads the flag
 * through hasTint.
 */
package unnamed;
import androidx.core.graphics.drawable.DrawableCompat;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

public final class CompoundButtonTintHelper {
    /**
     * Cast to CompoundButton or TintableCheckedTextView depending on which method runs; the second
     * constructor stores a DispatchLambda here instead.
     */
    public final Object view;
    public Object tint;
    public boolean flag;
    public Enum tintMode;
    public boolean hasTint;
    public boolean hasTintMode;

    public CompoundButtonTintHelper(TextView textView) {
        this.tint = null;
        this.tintMode = null;
        this.hasTint = false;
        this.hasTintMode = false;
        this.view = textView;
    }

    public void applyButtonTint() {
        CompoundButton compoundButton = (CompoundButton) this.view;
        Drawable drawable = ButtonDrawables.get(compoundButton);
        // Does nothing unless a drawable exists and at least one of tint or tint mode has been
        // set, so an untouched helper leaves the drawable's own tint alone.
        if (drawable != null && (this.hasTint || this.hasTintMode)) {
            // mutate gives this view its own drawable state, so tinting does not spread to other
            // views sharing the same constant state.
            Drawable drawable2 = drawable.mutate();
            if (this.hasTint) {
                DrawableCompat.setTintList(drawable2, (ColorStateList) this.tint);
            }
            if (this.hasTintMode) {
                DrawableCompat.setTintMode(drawable2, (PorterDuff.Mode) this.tintMode);
            }
            // Copying the view's drawable state makes a stateful tint list show the correct color
            // for the current checked or pressed state right away.
            if (drawable2.isStateful()) {
                drawable2.setState(compoundButton.getDrawableState());
            }
            compoundButton.setButtonDrawable(drawable2);
        }
    }

    public void applyCheckMarkTint() {
        TintableCheckedTextView checkedTextView = (TintableCheckedTextView) this.view;
        Drawable drawable = checkedTextView.getCheckMarkDrawable();
        // Follows the same steps as applyButtonTint, but works on the check mark drawable.
        if (drawable != null && (this.hasTint || this.hasTintMode)) {
            Drawable mutated = drawable.mutate();
            if (this.hasTint) {
                DrawableCompat.setTintList(mutated, (ColorStateList) this.tint);
            }
            if (this.hasTintMode) {
                DrawableCompat.setTintMode(mutated, (PorterDuff.Mode) this.tintMode);
            }
            if (mutated.isStateful()) {
                mutated.setState(checkedTextView.getDrawableState());
            }
            checkedTextView.setCheckMarkDrawable(mutated);
        }
    }

    public boolean supportsMode(RecordingMode mode) {
        int ordinal = mode.ordinal();
        // Ordinals 0 and 2 are always supported. Ordinal 1 depends on the flag the second
        // constructor stored in hasTint. Any other ordinal is treated as unreachable and yields
        // false if that call returns.
        if (ordinal == 0 || ordinal == 2) {
            return true;
        }
        if (ordinal == 1) {
            return this.hasTint;
        }
        Logger2.unreachable();
        return false;
    }

    public void loadFromAttributes(AttributeSet attributeSet, int i) {
        CompoundButton compoundButton = (CompoundButton) this.view;
        Context context = compoundButton.getContext();
        int[] iArr = androidx.appcompat.R.styleable.CompoundButton;
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(context, attributeSet, iArr, i, 0);
        TypedArray typedArray = attributes.getWrappedTypeArray();
        TagStore.saveAttributeData(compoundButton, compoundButton.getContext(), iArr, attributeSet, attributes.getWrappedTypeArray(), i);
        try {
            loadButton: {
                // Attribute 1 is tried first. If its resource is missing, the NotFoundException
                // makes control fall through to attribute 0. A successful load breaks out of the
                // block, so attribute 0 is then skipped.
                if (typedArray.hasValue(1)) {
                    int resourceId = typedArray.getResourceId(1, 0);
                    if (resourceId != 0) {
                        try {
                            compoundButton.setButtonDrawable(AppCompatResources.getDrawable(compoundButton.getContext(), resourceId));
                            break loadButton;
                        } catch (Resources.NotFoundException unused) {
                            // Fall back to the second button attribute
                        }
                    }
                }
                if (typedArray.hasValue(0)) {
                    int resourceId2 = typedArray.getResourceId(0, 0);
                    if (resourceId2 != 0) {
                        compoundButton.setButtonDrawable(AppCompatResources.getDrawable(compoundButton.getContext(), resourceId2));
                    }
                }
            }
            if (typedArray.hasValue(2)) {
                ButtonTints.setButtonTintList(compoundButton, attributes.getColorStateList(2));
            }
            if (typedArray.hasValue(3)) {
                ButtonTints.setButtonTintMode(compoundButton, androidx.appcompat.widget.DrawableUtils.parseTintMode(typedArray.getInt(3, -1), null));
            }
        } finally {
            attributes.recycle();
        }
    }

    public CompoundButtonTintHelper(TranscriptLanguage transcriptLanguage, boolean z, DispatchLambda dispatchLambda) {
        this.hasTint = z;
        this.view = dispatchLambda;
        this.tint = transcriptLanguage;
        // The mode always starts as MEETING, and the tint field is reused to store the language.
        this.tintMode = RecordingMode.MEETING;
    }
}
