/*
 * Drawable constant state holding a shape drawable's settings: shape appearance and overlay, fill,
 * stroke and ripple tints, tint mode, alpha, scale, translation, insets, elevation, stroke style
 * and padding. The copy constructor shares references to the appearance, overlay, drawable and
 * tint lists but gives the copy its own padding Rect. newDrawable builds a ShapeDrawableImpl
 * around this state.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ShapeDrawableState extends Drawable.ConstantState {
    public ColorStateList fillTintList;
    public Paint.Style strokeStyle;
    public int alpha;
    public float elevation;
    public float scaleX;
    public float scaleY;
    public float translationX;
    public float translationY;
    public int insetRight;
    public int insetLeft;
    public int insetTop;
    public ShapeAppearance shapeAppearance;
    public ColorStateList strokeTintList;
    public ColorStateList rippleTintList;
    public ShapeAppearanceOverlayModel shapeAppearanceOverlay;
    public Rect padding;
    public PorterDuff.Mode tintMode;
    public ShapeDrawableBase shapeDrawable;

    /**
     * Defaults are assigned first and then overwritten from the other state, so the net effect is
     * a field-by-field copy.
     */
    public ShapeDrawableState(ShapeDrawableState other) {
        this.fillTintList = null;
        this.strokeTintList = null;
        this.rippleTintList = null;
        this.tintMode = PorterDuff.Mode.SRC_IN;
        this.padding = null;
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        this.alpha = 255;
        this.translationX = 0.0F;
        this.translationY = 0.0F;
        this.insetLeft = 0;
        this.insetTop = 0;
        this.insetRight = 0;
        this.strokeStyle = Paint.Style.FILL_AND_STROKE;
        this.shapeAppearance = other.shapeAppearance;
        this.shapeAppearanceOverlay = other.shapeAppearanceOverlay;
        this.shapeDrawable = other.shapeDrawable;
        this.elevation = other.elevation;
        this.fillTintList = other.fillTintList;
        this.strokeTintList = other.strokeTintList;
        this.tintMode = other.tintMode;
        this.rippleTintList = other.rippleTintList;
        this.alpha = other.alpha;
        this.scaleX = other.scaleX;
        this.insetRight = other.insetRight;
        this.insetLeft = other.insetLeft;
        this.scaleY = other.scaleY;
        this.translationX = other.translationX;
        this.translationY = other.translationY;
        this.insetTop = other.insetTop;
        this.strokeStyle = other.strokeStyle;
        // A new Rect keeps padding edits on the copy from reaching the source; a null source
        // padding leaves the copy null.
        if (other.padding != null) {
            this.padding = new Rect(other.padding);
        }

    }

    /**
     * Defaults are alpha 255 (fully opaque), scales 1, translations and insets 0, SRC_IN tint mode
     * and FILL_AND_STROKE style. The overlay and elevation keep the Java defaults of null and 0.
     */
    public ShapeDrawableState(ShapeAppearance shapeAppearance) {
        this.fillTintList = null;
        this.strokeTintList = null;
        this.rippleTintList = null;
        this.tintMode = PorterDuff.Mode.SRC_IN;
        this.padding = null;
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        this.alpha = 255;
        this.translationX = 0.0F;
        this.translationY = 0.0F;
        this.insetLeft = 0;
        this.insetTop = 0;
        this.insetRight = 0;
        this.strokeStyle = Paint.Style.FILL_AND_STROKE;
        this.shapeAppearance = shapeAppearance;
        this.shapeDrawable = null;
    }

    /**
     * Returning 0 declares no configuration changes for this state.
     */
    public int getChangingConfigurations() {
        return 0;
    }

    /**
     * The new drawable gets this very state object, not a copy, and is marked as initialized and
     * mutated.
     */
    public Drawable newDrawable() {
        ShapeDrawableImpl drawable = new ShapeDrawableImpl(this);
        drawable.isInitialized = true;
        drawable.mutated = true;
        return drawable;
    }
}
