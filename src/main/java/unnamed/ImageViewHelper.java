/*
 * Applies XML and programmatic image settings to an ImageView. loadFromAttributes loads a fallback
 * source drawable and the tint attributes at inflation. setImageResourceCompat swaps the drawable
 * by resource id. Both paths pass the drawable through fixDrawable. applyTint reapplies the stored
 * tint state, if one exists, using the view's current drawable state, and it runs after every
 * resource change.
 */
package unnamed;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class ImageViewHelper {
    public TintState tint;
    public final ImageView view;
    public int imageResId = 0;

    public ImageViewHelper(ImageView imageView) {
        this.view = imageView;
    }

    public final void applyTint() {
        ImageView imageView = this.view;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            DrawableUtil.fixDrawable(drawable);
        }
        if (drawable != null) {
            TintState tintState = this.tint;
            if (tintState != null) {
                Component.tintDrawable(drawable, tintState, imageView.getDrawableState());
            }
        }
    }

    public final void loadFromAttributes(AttributeSet attributeSet, int i) {
        int resourceId;
        ImageView imageView = this.view;
        Context context = imageView.getContext();
        int[] iArr = androidx.appcompat.R.styleable.AppCompatImageView;
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(context, attributeSet, iArr, i, 0);
        TypedArray typedArray = attributes.getWrappedTypeArray();
        TagStore.saveAttributeData(imageView, imageView.getContext(), iArr, attributeSet, attributes.getWrappedTypeArray(), i);
        try {
            Drawable drawable = imageView.getDrawable();
            // The source attribute is used only when the view has no drawable yet. -1 marks the
            // attribute as absent, and a null load leaves the view unchanged.
            if (drawable == null && (resourceId = typedArray.getResourceId(1, -1)) != -1 && (drawable = AppCompatResources.getDrawable(imageView.getContext(), resourceId)) != null) {
                imageView.setImageDrawable(drawable);
            }
            if (drawable != null) {
                DrawableUtil.fixDrawable(drawable);
            }
            if (typedArray.hasValue(2)) {
                ImageTintHelper.setImageTintList(imageView, attributes.getColorStateList(2));
            }
            if (typedArray.hasValue(3)) {
                ImageTintHelper.setImageTintMode(imageView, androidx.appcompat.widget.DrawableUtils.parseTintMode(typedArray.getInt(3, -1), null));
            }
            // recycle runs on both paths: after success, and in the catch before rethrowing, so an
            // exception still propagates.
            attributes.recycle();
        } catch (Throwable th) {
            attributes.recycle();
            throw th;
        }
    }

    public final void setImageResourceCompat(int i) {
        ImageView imageView = this.view;
        // A resource id of 0 clears the image and loads nothing; tint is reapplied in both cases.
        if (i != 0) {
            Drawable drawable = AppCompatResources.getDrawable(imageView.getContext(), i);
            if (drawable != null) {
                DrawableUtil.fixDrawable(drawable);
            }
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageDrawable(null);
        }
        applyTint();
    }
}
